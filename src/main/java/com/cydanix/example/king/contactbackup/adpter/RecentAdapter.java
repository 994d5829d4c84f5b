/*
 * Shows call-log rows built from RecentModel in the recent_row_item layout. Each row's icons come
 * from the call type string, and the row shows the caller's name or, when the name is empty, the
 * number. A tap on the row dials that number when CALL_PHONE is granted.
 */
package com.cydanix.example.king.contactbackup.adpter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.example.king.contactbackup.R;
import com.cydanix.example.king.contactbackup.model.RecentModel;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.MyRecentView> {
    private Context context;
    private ArrayList<RecentModel> list = new ArrayList<>();

    public RecentAdapter(Context context, ArrayList<RecentModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyRecentView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyRecentView(LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyRecentView holder, final int position) {
        // Within onBindViewHolder the position is always below the size, so this guard only
        // matters for an empty list.
        if (list.size() > 0) {
            // Only an incoming call shows the second icon. Call types other than "Outgoing",
            // "Incoming" and "Missed" leave the first icon from whatever row this view last showed.
            holder.ivType1.setVisibility(View.GONE);
            // A null call type skips the icon setup, leaving both icons as the recycled view had
            // them, apart from the second being hidden.
            if (list.get(position).getCallType() != null) {
                if (list.get(position).getCallType().equals("Outgoing")) {
                    holder.ivType.setImageResource(R.drawable.ic_outgoing);
                } else if (list.get(position).getCallType().equals("Incoming")) {
                    // An incoming call sets both icons and makes the second one visible.
                    holder.ivType.setImageResource(R.drawable.ic_outgoing);
                    holder.ivType1.setImageResource(R.drawable.ic_incoming);
                    holder.ivType1.setVisibility(View.VISIBLE);
                } else if (list.get(position).getCallType().equals("Missed")) {
                    holder.ivType.setImageResource(R.drawable.ic_misedcall);
                }

            }

            // getName() must not be null because equals is called on it. For example, name "" and
            // number "555" shows "555", while name "Ann" shows "Ann".
            if (list.get(position).getName().equals("")) {
                holder.tvNumber.setText(list.get(position).getNumber());
            } else {
                holder.tvNumber.setText(list.get(position).getName());
            }
            holder.tvTime.setText(list.get(position).getCallDuration());
            holder.tvDate.setText(list.get(position).getCallDate());
            // The raw type string is shown as-is, so any unrecognised type still appears as text.
            holder.tvType.setText(list.get(position).getCallType());

        }
        // The whole row is the call trigger, and position is captured when the row is bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                String number = list.get(position).getNumber();
                intent.setData(Uri.parse("tel:" + number));
                // If CALL_PHONE is not granted, the tap is ignored and no permission request is
                // made.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    context.startActivity(intent);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyRecentView extends RecyclerView.ViewHolder {
        ImageView ivType, ivType1;
        TextView tvNumber, tvTime, tvType, tvDate;

        public MyRecentView(View itemView) {
            super(itemView);
            ivType = itemView.findViewById(R.id.ivType);
            ivType1 = itemView.findViewById(R.id.ivType1);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvType = itemView.findViewById(R.id.tvType);
            tvDate = itemView.findViewById(R.id.tvDate);
        }
    }
}
