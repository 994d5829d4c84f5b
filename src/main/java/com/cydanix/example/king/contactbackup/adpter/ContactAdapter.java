/*
 * Shows the contact list in RecyclerView rows built from the contact_list layout, and fills each
 * row from a ContactModel. The call icon starts a phone call to the row's number, but only when
 * CALL_PHONE is already granted. Tapping the row copies the contact into Share's static fields and
 * opens ContactDetailsActivity. setList swaps the backing list without notifying, so the caller
 * must trigger a refresh itself.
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
import com.cydanix.example.king.contactbackup.MainActivity;
import com.cydanix.example.king.contactbackup.R;
import com.cydanix.example.king.contactbackup.model.ContactModel;
import com.cydanix.example.king.contactbackup.share.Share;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactView> {

    private ArrayList<ContactModel> list = new ArrayList<>();
    private Context context;

    public ContactAdapter(Context context, ArrayList<ContactModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ContactAdapter.ContactView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactAdapter.ContactView(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactAdapter.ContactView holder, final int position) {

        // The call icon is reset on every bind, whatever the row holds.
        holder.ivContact.setImageResource(R.drawable.ic_call_black_48dp);
        if (list.size() > 0) {

            // A null photo falls back to the placeholder. Without this, a recycled view would keep
            // the previous contact's bitmap.
            if (list.get(position).getPhoto() != null) {
                holder.ivPhoto.setImageBitmap(list.get(position).getPhoto());
            } else {
                holder.ivPhoto.setImageResource(R.drawable.image);

            }
            holder.tvName.setText(list.get(position).getName());
            holder.tvNumber.setText(list.get(position).getNumber());

        }

        // The listener captures position at bind time and looks up the number when the click
        // happens, so the list must still hold that index.
        holder.ivContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                String number = list.get(position).getNumber();
                intent.setData(Uri.parse("tel:" + number));
                // Without the CALL_PHONE permission the tap is silently ignored, and no permission
                // request is made here.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    context.startActivity(intent);
                }

            }
        });

        // The detail screen reads the contact from Share, and user_position as its place in
        // MainActivity.contact_list, which this list is a search of.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.user_image = list.get(position).getPhoto();
                Share.user_name = list.get(position).getName();
                Share.user_number = list.get(position).getNumber();
                // indexOf relies on ContactModel equality and gives -1 when the contact is not in
                // MainActivity.contact_list.
                Share.user_position = MainActivity.contact_list.indexOf(list.get(position));
                // False tells the detail screen it was opened from the full list. FavoriteAdapter
                // sets this to true instead.
                Share.fev_activity = false;
                context.startActivity(new Intent(context, ContactDetailsActivity.class));
            }
        });
    }

    /**
     * Replaces the reference only. notifyDataSetChanged or a similar call is still needed for the
     * rows to update.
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
        CircleImageView ivPhoto;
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
