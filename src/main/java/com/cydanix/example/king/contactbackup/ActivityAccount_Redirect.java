package com.cydanix.example.king.contactbackup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cydanix.example.king.contactbackup.share.SharedPrefs;
import com.cydanix.example.king.contactbackup.util.GlobalData;

public class ActivityAccount_Redirect {

    // Opens the more-apps link at the stored position and advances it, wrapping at the end of the list.
    public static void get_url(Context context) {
        // The stored position is used as an index into more_apps_data, so it must stay below the
        // list size; 0 means the first entry.
        int position = SharedPrefs.getInt(context, SharedPrefs.COUNT);
        Log.e("TAG", "flag1 => " + position);
        // A stored position of 0 is advanced with the same wrap, so a one-entry list stays at 0.
        if (position == 0) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(GlobalData.more_apps_data.get(position).app_link));
            context.startActivity(i);
            SharedPrefs.save(context, SharedPrefs.COUNT, (position + 1) % GlobalData.more_apps_data.size());
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(GlobalData.more_apps_data.get(position).app_link));
            context.startActivity(i);
            int next_position = position + 1;

            // Wraps to the start once the last entry has been opened, e.g. size 3 gives the
            // sequence 0, 1, 2, 0.
            if (next_position == GlobalData.more_apps_data.size())
                next_position = 0;

            SharedPrefs.save(context, SharedPrefs.COUNT, next_position);
        }

    }
}
