package com.cydanix.example.king.contactbackup.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cydanix.example.king.contactbackup.MainActivity;

/**
 * Fired by the daily auto-backup alarm: a running MainActivity takes the "my_backups" broadcast;
 * otherwise MainActivity is started with the confirm request that makes it back up.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // sendBroadcast returns true only when some receiver is registered for "my_backups". Only
        // when none is registered is MainActivity started.
        if (!LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("my_backups"))) {
            Intent main = new Intent(context, MainActivity.class);
            // A receiver's context is not an activity, so starting one needs a new task.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            main.putExtra("", "confirm_request");
            context.startActivity(main);
        }
    }
}
