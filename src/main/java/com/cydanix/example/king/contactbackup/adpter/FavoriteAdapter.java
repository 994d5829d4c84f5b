/*
 * Shows favourite contacts in the same contact_list row layout used by ContactAdapter. A call-icon
 * tap dials the number if CALL_PHONE is granted. A row tap fills Share with the contact and its
 * position in this list, then opens ContactDetailsActivity flagged as coming from favourites.
 * Unlike ContactAdapter, it binds with no empty-list guard, and ivPhoto is held as a plain
 * ImageView.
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

import com.cydanix.example.king.contactbackup.ContactDetailsActivity;
import com.cydanix.example.king.contactbackup.R;
import com.cydanix.example.king.contactbackup.model.ContactModel;
import com.cydanix.example.king.contactbackup.share.Share;

import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ContactView> {
    private ArrayList<ContactModel> list = new ArrayList<>();
    private Context context;

    public FavoriteAdapter(Context context, ArrayList<ContactModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public FavoriteAdapter.ContactView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FavoriteAdapter.ContactView(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list, parent, false));
    }

    @Override
    public void onBindViewHolder(FavoriteAdapter.ContactView holder, final int position) {

        holder.ivContact.setImageResource(R.drawable.ic_call_black_48dp);

        // A null photo resets the row to the placeholder, so a recycled view does not keep the
        // last bitmap.
        if (list.get(position).getPhoto() != null) {
            holder.ivPhoto.setImageBitmap(list.get(position).getPhoto());
        } else {
            holder.ivPhoto.setImageResource(R.drawable.image);

        }
        holder.tvName.setText(list.get(position).getName());
        holder.tvNumber.setText(list.get(position).getNumber());

        holder.ivContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                String number = list.get(position).getNumber();
                intent.setData(Uri.parse("tel:" + number));
                // When CALL_PHONE is not granted, the tap does nothing.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    context.startActivity(intent);
                }

            }
        });



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.user_image = list.get(position).getPhoto();
                Share.user_name = list.get(position).getName();
                Share.user_number = list.get(position).getNumber();
                // Unlike ContactAdapter, it stores the index within this favourites list, not an
                // index into MainActivity.contact_list.
                Share.fev_position = position;
                // True marks the detail screen as opened from favourites, so it can use
                // fev_position.
                Share.fev_activity = true;
                context.startActivity(new Intent(context, ContactDetailsActivity.class));
            }
        });

    }

    /**
     * Only the reference is replaced, and the caller must notify the adapter for the change to
     * show.
     */
    public void setList(ArrayList<ContactModel> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ContactView extends RecyclerView.ViewHolder {
        ImageView ivContact;
        ImageView ivPhoto;
        TextView tvName, tvNumber;

        public ContactView(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            ivContact = itemView.findViewById(R.id.ivContact);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
