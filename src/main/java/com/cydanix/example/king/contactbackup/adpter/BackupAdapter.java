/*
 * Binds two parallel lists by position. list holds the backup files, and count_name_list holds the
 * count and names for the same file. Both must share one order, with at least as many count
 * entries as files. A tap copies the file, count and shown date into Share's static fields before
 * the next screen starts; RestoreActivity later reads the file from there.
 */
package com.cydanix.example.king.contactbackup.adpter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydanix.example.king.contactbackup.BackupSavedActivity;
import com.cydanix.example.king.contactbackup.R;
import com.cydanix.example.king.contactbackup.model.CountNameModel;
import com.cydanix.example.king.contactbackup.share.Share;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the backup files with their date, contact count and names; a tap opens the saved backup.
 */
public class BackupAdapter extends RecyclerView.Adapter<BackupAdapter.MyBackupView> {
    private Context context;
    /**
     * These initial lists are replaced in the constructor, which keeps the caller's list objects
     * themselves.
     */
    private ArrayList<File> list = new ArrayList<>();
    private ArrayList<CountNameModel> count_name_list = new ArrayList<>();

    public BackupAdapter(Context context, ArrayList<File> list, ArrayList<CountNameModel> count_name_list) {
        this.context = context;
        this.list = list;
        this.count_name_list = count_name_list;
    }

    @Override
    public MyBackupView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyBackupView(LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyBackupView holder, final int position) {
        // The file name minus ".vcf" is the date text shown and passed on. For example
        // "backup.vcf" gives "backup". replace removes every ".vcf" in the name, not only the
        // suffix.
        final String date_time = list.get(position).getName().replace(".vcf", "");
        holder.tvDate.setText(date_time);
        // The count is joined to the label, so a count of 3 shows "3 Contacts".
        holder.tvCount.setText(count_name_list.get(position).getCount() + " Contacts");
        holder.tvName.setText(count_name_list.get(position).getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Share fields are filled before startActivity, because the started screens
                // read them instead of intent extras.
                Share.path = list.get(position);
                Share.count = count_name_list.get(position).getCount();
                Share.date_time = date_time;
                context.startActivity(new Intent(context, BackupSavedActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from the files only, so count_name_list must be at least this long
        // or binding throws.
        return list.size();
    }

    public class MyBackupView extends RecyclerView.ViewHolder {
        TextView tvDate, tvCount, tvName;

        public MyBackupView(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvCount = itemView.findViewById(R.id.tvCount);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
