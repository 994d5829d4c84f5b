/*
 * Shows RestoreModel entries as restore_row_item rows, each with a name, a number and a round
 * image. It is display only, with no click handling, and the list passed to the constructor is
 * used directly, with no method to replace it.
 */
package com.cydanix.example.king.contactbackup.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydanix.example.king.contactbackup.R;
import com.cydanix.example.king.contactbackup.model.RestoreModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RestoreAdapter extends RecyclerView.Adapter<RestoreAdapter.MyRestore> {
    private Context context;
    private ArrayList<RestoreModel> list = new ArrayList<>();

    public RestoreAdapter(Context context, ArrayList<RestoreModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyRestore onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyRestore(LayoutInflater.from(parent.getContext()).inflate(R.layout.restore_row_item, parent, false));
    }

    /**
     * Every bind sets all three views, so recycled rows carry nothing over.
     */
    @Override
    public void onBindViewHolder(MyRestore holder, int position) {
        holder.tvNumber.setText(list.get(position).getNumber());
        holder.tvName.setText(list.get(position).getName());

        // A null bitmap shows the placeholder image, so a recycled view does not keep an earlier
        // contact's photo.
        if (list.get(position).getBitmap() != null) {
            holder.cvImage.setImageBitmap(list.get(position).getBitmap());
        } else {
            holder.cvImage.setImageResource(R.drawable.image);
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyRestore extends RecyclerView.ViewHolder {
        TextView tvName, tvNumber;
        CircleImageView cvImage;

        public MyRestore(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            cvImage = itemView.findViewById(R.id.cvImage);
        }
    }
}
