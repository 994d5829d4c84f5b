/*
 * Runs the app's main screen: one layout holds three panes (backup, recent calls, contacts), and a
 * bottom menu also opens the dialer and the new-contact editor. A backup queries one row per phone
 * number, waits two seconds, then a background task exports each row's vCard by lookup key into
 * one .vcf file. Back on the main thread it compares the number of vCards written with the row
 * count. backupContacts must run first, because it creates the cursor, output stream and vCard
 * list fields that both export tasks use. A backup can start from the button, a my_backups local
 * broadcast or a launch extra, and the switch arms or cancels a daily alarm.
 */
package com.cydanix.example.king.contactbackup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.example.king.contactbackup.adpter.ContactAdapter;
import com.cydanix.example.king.contactbackup.adpter.RecentAdapter;
import com.cydanix.example.king.contactbackup.model.ContactModel;
import com.cydanix.example.king.contactbackup.model.RecentModel;
import com.cydanix.example.king.contactbackup.share.AlarmBroadcastReceiver;
import com.cydanix.example.king.contactbackup.share.Share;
import com.cydanix.example.king.contactbackup.share.SharedPrefs;
import com.google.android.gms.ads.AdListener;
import com.suke.widget.SwitchButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressLint("WrongConstant")
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack, ivBackup, ivBackupMenu, ivRecentMenu, ivContactsMenu, ivKeypadMenu, ivNewMenu;
    private LinearLayout llBackupView, llRecentView, llContactsView, llBackup, llRecent, llContact, ll_Keypad, ll_New, llMyBackup, llFavorite;
    /**
     * Shared by backupContacts, both export tasks, the call-log loader and the contact loader;
     * each query replaces it, and the export tasks walk the rows that backupContacts left in it.
     */
    private Cursor cursor;
    private Uri uri;
    private String vcardstring = "";
    /**
     * SDK_FLAG is set once in onCreate and picks the export task; contact_flag is raised by
     * ContactListData when the phone query has no rows and cleared when that result is shown.
     */
    private boolean SDK_FLAG = false, contact_flag = false;
    /**
     * Static, so it outlives this activity instance; a click on the contacts tab reloads it only
     * while it is empty, and the search filters it without changing it.
     */
    public static ArrayList<ContactModel> contact_list = new ArrayList<>();
    private ArrayList<RecentModel> recent_list = new ArrayList<>();
    private RecyclerView rvRecent, rvContact;
    /**
     * count_cont holds the number of phone rows from the last contact load and feeds the
     * Contacts(n) title; it stays 0 until a load has run.
     */
    private int count_cont = 0, count_size = 0;
    /** Times the export has been run again for this backup because some phone rows gave no vCard. */
    private int backup_retries = 0;
    private ContactAdapter contactAdapter;
    private TextView tvLastBackup, tv_title;
    /**
     * Opened with truncation by backupContacts and again on each retry, then closed at the end of
     * the export's background work.
     */
    private FileOutputStream mFileOutputStream = null;
    private SwitchButton sbAutoBackup;
    /**
     * Kept so that a retry can reopen and rewrite the same file.
     */
    private File backupFile;
    /**
     * Working fields of BackUpAsynTask_M_O.get, overwritten for every row along with uri and
     * vcardstring; BackUpAsynTask uses locals of the same names instead.
     */
    private String lookupKey;
    private FileInputStream fis;
    private byte[] buf;

    private TextView tvEmpty, tvEmptyRecent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            SDK_FLAG = true;
        } else {
            SDK_FLAG = false;
        }

        initView();
    }

    private SearchView searchView;
    /**
     * Non-empty vCards written in the current export run; its size compared with the phone
     * cursor's row count decides success, and a retry clears it first.
     */
    private ArrayList<String> vCard;

    /**
     * Binds the views and restores the saved backup time and switch state. It also registers the
     * broadcast receiver, which onDestroy unregisters. The backup pane is made visible last, so it
     * is the pane shown at launch even when a launch extra has just started a backup.
     */
    private void initView() {

        sbAutoBackup = findViewById(R.id.sbAutoBackup);
        rvRecent = findViewById(R.id.rvRecent);
        rvRecent.setLayoutManager(new GridLayoutManager(this, 1));

        rvContact = findViewById(R.id.rvContact);
        rvContact.setLayoutManager(new GridLayoutManager(this, 1));

        searchView = findViewById(R.id.searchView);
        searchView.setQueryHint("Search...");
        searchView.setOnQueryTextListener(queryTextListener);
        llBackup = findViewById(R.id.llBackup);
        llMyBackup = findViewById(R.id.llMyBackup);
        llFavorite = findViewById(R.id.llFavorite);
        llRecent = findViewById(R.id.llRecent);
        llContact = findViewById(R.id.llContact);
        ll_New = findViewById(R.id.ll_New);
        ll_Keypad = findViewById(R.id.ll_Keypad);
        llRecentView = findViewById(R.id.llRecentView);
        llBackupView = findViewById(R.id.llBackupView);
        llContactsView = findViewById(R.id.llContactsView);
        ivBack = findViewById(R.id.ivBack);
        ivBackup = findViewById(R.id.ivBackup);
        ivBackupMenu = findViewById(R.id.ivBackupMenu);
        ivRecentMenu = findViewById(R.id.ivRecentMenu);
        ivContactsMenu = findViewById(R.id.ivContactsMenu);
        ivKeypadMenu = findViewById(R.id.ivKeypadMenu);
        ivNewMenu = findViewById(R.id.ivNewMenu);
        tvEmptyRecent = findViewById(R.id.tvEmptyRecent);
        tvEmpty = findViewById(R.id.tvEmpty);
        tv_title = findViewById(R.id.tv_title);
        tvLastBackup = findViewById(R.id.tvLastBackup);

        ivBack.setOnClickListener(this);
        llBackup.setOnClickListener(this);
        llMyBackup.setOnClickListener(this);
        llFavorite.setOnClickListener(this);
        llRecent.setOnClickListener(this);
        llContact.setOnClickListener(this);
        llRecentView.setOnClickListener(this);
        llBackupView.setOnClickListener(this);
        ll_New.setOnClickListener(this);
        ll_Keypad.setOnClickListener(this);
        ivBackup.setOnClickListener(this);

        // An empty saved value means no backup has run yet, so the layout's own text is kept.
        if (!SharedPrefs.getString(this, SharedPrefs.LAST_BACKUP).equals("")) {
            tvLastBackup.setText("Keep your contacts in safe area \n" +
                    "Last backup : " + SharedPrefs.getString(MainActivity.this, SharedPrefs.LAST_BACKUP));
        }

        // The switch is set before its listener is attached below, so restoring the saved state
        // does not rewrite the preference or reschedule the alarm.
        if (SharedPrefs.getBoolean(this, SharedPrefs.AUTO_BACKUP)) {
            sbAutoBackup.setChecked(true);
        } else {
            sbAutoBackup.setChecked(false);
        }

        sbAutoBackup.setOnCheckedChangeListener(new AutoBackupChangeListener());


        // Any local broadcast with the action my_backups starts a backup through BackupReceiver
        // for as long as this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("my_backups"));

        // Start a backup right away when launched with a confirm request
        Intent intent = getIntent();
        if (intent != null) {
            String string = intent.getStringExtra("");
            // A missing extra gives null, which skips the backup.
            if (string != null) {
                if (string.equals("confirm_request")) {
                    backupContacts();
                }
            }
        }

        llBackupView.setVisibility(View.VISIBLE);
        llRecentView.setVisibility(View.GONE);
        llContactsView.setVisibility(View.GONE);
        // selected_pos is still 0 here, so the backup icon gets its highlighted image.
        setMenuIconResource(ivBackupMenu);
    }

    /**
     * Saves the new switch state, then either arms a daily alarm that broadcasts to
     * AlarmBroadcastReceiver or cancels it.
     */
    class AutoBackupChangeListener implements SwitchButton.OnCheckedChangeListener {


        @SuppressLint("WrongConstant")
        @Override
        public void onCheckedChanged(SwitchButton view, boolean b) {
            SharedPrefs.savePref(MainActivity.this, SharedPrefs.AUTO_BACKUP, b);
            // The branch follows the value read back from the preferences rather than b itself.
            if (SharedPrefs.getBoolean(MainActivity.this, SharedPrefs.AUTO_BACKUP)) {
                sbAutoBackup.setChecked(true);

                // Both branches build the intent for the same receiver with request code 0, so the
                // cancel in the other branch matches the alarm scheduled here.
                Intent intent = new Intent(MainActivity.this, AlarmBroadcastReceiver.class);
                PendingIntent pendingIntent = PendingIntent.
                        getBroadcast(MainActivity.this, 0, intent, 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                Calendar calendar = Calendar.getInstance();
                Calendar c = Calendar.getInstance();

                // Calendar.HOUR is the 12-hour field, so the target is 3:30:00 in the current AM
                // or PM half of the day; the milliseconds of the current time are kept.
                calendar.set(Calendar.HOUR, 3);
                calendar.set(Calendar.MINUTE, 30);
                calendar.set(Calendar.SECOND, 0);
                long timestamp = calendar.getTimeInMillis();

                // Time already passed today, start from tomorrow
                if (timestamp < c.getTimeInMillis()) {
                    // Example: at 10:00 AM the target is 3:30 AM, which has passed, so the first
                    // alarm is 3:30 AM tomorrow; at 2:00 PM the target is 3:30 PM today and this
                    // branch is skipped.
                    calendar.add(Calendar.DATE, 1);

                    // An RTC alarm does not wake the device; after the first trigger it repeats
                    // every INTERVAL_DAY.
                    alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                            AlarmManager.INTERVAL_DAY, pendingIntent);
                    // Returning here keeps the same-day call below from replacing the alarm just
                    // set, since a second setRepeating with the same pending intent would override
                    // it.
                    return;
                }

                alarmManager.setRepeating(AlarmManager.RTC, timestamp,
                        AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {

                sbAutoBackup.setChecked(false);
                PendingIntent pendingIntent = PendingIntent.
                        getBroadcast(getApplicationContext(),
                                0,
                                new Intent(getApplicationContext(), AlarmBroadcastReceiver.class), 0);

                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Cancel removes any alarm whose pending intent matches this one; nothing happens
                // if none was set.
                alarmManager.cancel(pendingIntent);

            }
        }
    }

    /**
     * Resets all five menu icons to their plain images, then gives ivSelected the highlighted
     * image at selected_pos. Callers set selected_pos first, and it must be in 0 to 4 and match
     * ivSelected.
     */
    private void setMenuIconResource(ImageView ivSelected) {
        ivBackupMenu.setImageResource(unselected[0]);
        ivRecentMenu.setImageResource(unselected[1]);
        ivContactsMenu.setImageResource(unselected[2]);
        ivKeypadMenu.setImageResource(unselected[3]);
        ivNewMenu.setImageResource(unselected[4]);

        ivSelected.setImageResource(selected[selected_pos]);
    }

    /**
     * Index of the active menu entry: 0 backup, 1 recent, 2 contacts, 3 keypad, 4 new contact.
     * onResume uses it to choose which pane to show and reload.
     */
    private int selected_pos = 0;

    @Override
    public void onClick(View view) {
        if (view == ivBack) {
            onBackPressed();
        } else if (view == ivBackup) {
            backupContacts();
        } else if (view == llMyBackup) {
            // When requestNewInterstitial returns true, the screen opens from BackupAdListener
            // once the ad closes; otherwise it opens at once. The favourites entry below follows
            // the same pattern.
            if (MainApplication.getInstance().requestNewInterstitial()) {
                MainApplication.getInstance().mInterstitialAd.setAdListener(new BackupAdListener());
            } else {
                startActivity(new Intent(MainActivity.this, BackupActivity.class));
            }
        } else if (view == llFavorite) {
            if (MainApplication.getInstance().requestNewInterstitial()) {
                MainApplication.getInstance().mInterstitialAd.setAdListener(new FavoriteAdListener());
            } else {
                startActivity(new Intent(MainActivity.this, FavoriteActivity.class));
            }
        } else if (view == llBackup) {
            llBackupView.setVisibility(View.VISIBLE);
            llRecentView.setVisibility(View.GONE);
            llContactsView.setVisibility(View.GONE);
            tv_title.setText("My Backup");
            selected_pos = 0;
            setMenuIconResource(ivBackupMenu);

        } else if (view == llRecent) {

            llContactsView.setVisibility(View.GONE);
            llBackupView.setVisibility(View.GONE);
            llRecentView.setVisibility(View.VISIBLE);
            tv_title.setText("Recent");
            selected_pos = 1;
            setMenuIconResource(ivRecentMenu);
            // The call log loads here only while recent_list is empty; onResume reloads it while
            // this tab is active.
            if (recent_list.size() == 0) {
                new LoadRecentContacts().execute();
            }

        } else if (view == llContact) {

            llContactsView.setVisibility(View.VISIBLE);
            llBackupView.setVisibility(View.GONE);
            llRecentView.setVisibility(View.GONE);
            // The title may still show 0 or the previous count here; ContactListData sets it again
            // when it finishes.
            tv_title.setText("Contacts(" + count_cont + ")");
            selected_pos = 2;
            setMenuIconResource(ivContactsMenu);
            if (contact_list.size() == 0) {
                new ContactListData().execute();
            }
        } else if (view == ll_Keypad) {
            // The panes are left as they are; onResume later finds 3 and changes nothing.
            selected_pos = 3;
            // Above KitKat the dialer opens with no number; older versions pass a bare tel: URI
            // and show a toast if starting it throws.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                startActivity(new Intent(Intent.ACTION_DIAL));
            } else {
                try {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:"));
                    startActivity(dialIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Not support this functionality", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

        } else if (view == ll_New) {
            // onResume treats 4 like 2, so returning from the editor shows the contacts pane and
            // reloads it.
            selected_pos = 4;
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent
                    .putExtra(ContactsContract.Intents.Insert.NAME, "")
                    .putExtra(ContactsContract.Intents.Insert.PHONE, "")
                    .putExtra(ContactsContract.Intents.Insert.EMAIL, "");
            startActivity(intent);
        }
    }


    private BroadcastReceiver mMessageReceiver = new BackupReceiver();


    /**
     * Each broadcast runs a full backup on the main thread, the same as pressing the backup
     * button.
     */
    class BackupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            backupContacts();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initView, so later broadcasts do not reach this
        // finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    private ProgressDialog progressDialog;
    /**
     * The initial value is replaced in backupContacts before it is used.
     */
    private String timeStamp = new SimpleDateFormat("HH:mm dd-MM-yyyy").format(new Date());

    /**
     * Prepares one backup run. It shows a dialog that cannot be cancelled, creates the target file
     * and opens its stream, resets the retry count and the vCard list, and queries every phone row
     * into cursor. The dialog stays up until an export task's onPostExecute dismisses it, unless
     * setup ends early here.
     */
    private void backupContacts() {
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Backups go to ContactsBackup/BackupFile under external storage; mkdirs creates any
        // missing parent folders.
        File dir = new File(Environment.getExternalStorageDirectory()
                .getPath() + File.separator + "ContactsBackup" + File.separator + "BackupFile");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The file name is the 12-hour time with seconds and no AM/PM marker, then day-month-year,
        // then .vcf.
        timeStamp = new SimpleDateFormat("hh:mm:ss dd-MM-yyyy").format(new Date());
        backupFile = new File(dir.getPath(), timeStamp + ".vcf");

        // The time is saved as the last backup before any contact is written, so it is stored even
        // when the export later reports missing contacts.
        SharedPrefs.save(this, SharedPrefs.LAST_BACKUP, timeStamp);

        try {
            if (!backupFile.exists()) {
                backupFile.createNewFile();
            }
            // Passing false truncates, so an existing file with this name is rewritten from empty.
            mFileOutputStream = new FileOutputStream(backupFile, false);

        } catch (IOException e) {
            e.printStackTrace();
            // With no file to write to there is nothing to back up into, so the backup stops here.
            progressDialog.dismiss();
            Toast.makeText(MainActivity.this, "Backup file could not be created", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reset for each new backup, so the retry limit in BackUpAsynTask_M_O counts only this
        // run.
        backup_retries = 0;
        vCard = new ArrayList<>();
        // Gives one row per phone number rather than per contact: a contact with two numbers has
        // two rows, and each run writes that contact's vCard once per row.
        cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null, null);


        if (cursor != null && cursor.getCount() > 0) {
            // This Handler uses the main thread's looper, so BackupRunnable starts the export task
            // from there two seconds later while the dialog shows.
            new Handler().postDelayed(new BackupRunnable(), 2000);
        } else {
            // The file created above is removed, so an empty backup is not left behind.
            backupFile.delete();
            progressDialog.dismiss();
            Toast.makeText(MainActivity.this, "No Contacts in Your Phone",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plain icons in menu order: backup, recent, contacts, keypad, new. The selected array holds
     * the highlighted icons in the same order, and both are indexed by selected_pos.
     */
    private int[] unselected = {R.drawable.ic_backup,
            R.drawable.ic_recent,
            R.drawable.ic_contcts,
            R.drawable.ic_kepad,
            R.drawable.ic_new};

    private int[] selected = {R.drawable.ic_backup_select,
            R.drawable.ic_recent_select,
            R.drawable.ic_contcts_select,
            R.drawable.ic_kepad_select,
            R.drawable.ic_new_select};

    /** Everything left in the stream, for both export tasks: one read() may give only part of a vCard. */
    private static byte[] readToEnd(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        // Example: a 20000-byte vCard may arrive as reads of 8192, 8192 and 3616 bytes, then -1
        // ends the loop; a stream already at its end gives an empty array.
        for (int n; (n = in.read(chunk)) != -1; ) {
            bytes.write(chunk, 0, n);
        }
        return bytes.toByteArray();
    }

    class BackupRunnable implements Runnable {
        @Override
        public void run() {
            // SDK_FLAG picks the export task. On API 25 and on 26 or later, the export reads the
            // vCard through its file descriptor. On other versions it uses createInputStream.
            if (SDK_FLAG) {
                new BackUpAsynTask_M_O().execute();
            } else {
                new BackUpAsynTask().execute();
            }
        }
    }


    /**
     * Looks up a number through PhoneLookup and returns the first match's display name, or an
     * empty string when nothing matches or the query returns null. The number is URI-encoded so
     * that characters such as + or # stay part of the path.
     */
    public String getContactName(String phoneNumber, Context context) {
        String retorno = "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] columns = {ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor =
                context.getContentResolver().query(uri, columns, null, null, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                retorno = cursor.getString(0);
            }
            cursor.close();
        }

        return retorno;
    }

    private final int MY_PERMISSIONS_REQUEST = 10;
    /**
     * onResume calls delayAction only after all six of these are granted; checkPermissions asks
     * only for the ones still missing.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which belongs to the first missing permission in the
        // request. Denying it, or an empty result array, finishes the activity.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("TAG", "granted");
                } else {
                    finish();
                }
            }
        }
    }

    private void delayAction() {
        new Handler().postDelayed(new DelayRunnable(), 1000);
    }

    class DelayRunnable implements Runnable {
        @Override
        public void run() {
        }
    }

    /**
     * Reads the whole call log on a background thread into recent_list, resolving each number to a
     * contact name, then shows the list or the empty view on the main thread. Its own dialog field
     * hides the activity's progressDialog, so it never touches the backup dialog.
     */
    private class LoadRecentContacts extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            recent_list.clear();
            // The result replaces whatever cursor the shared field held.
            cursor = getContentResolver().query(Uri.parse("content://call_log/calls"), null, null, null, null);

            while (cursor.moveToNext()) {
                String phNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                String name = getContactName(phNumber, MainActivity.this);

                String callType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
                String callDate = new SimpleDateFormat("MMM dd hh:mm:ss a").format(new Date(cursor.getLong(cursor
                        .getColumnIndexOrThrow(CallLog.Calls.DATE))));

                // Whole hours are dropped before formatting: 3725 seconds becomes 125, shown as 2m
                // 5s.
                int seconds = (int) (cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)) % 3600L);
                String callDuration = seconds / 60L + "m " + seconds % 60L + "s";

                String callTypeStr = null;
                // Call types other than incoming, outgoing and missed leave callTypeStr null.
                switch (Integer.parseInt(callType)) {
                    case CallLog.Calls.INCOMING_TYPE:
                        callTypeStr = "Incoming";
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        callTypeStr = "Outgoing";
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        callTypeStr = "Missed";
                        break;
                }

                RecentModel recent = new RecentModel();
                recent.setNumber(phNumber);
                recent.setName(name);
                recent.setCallDate(callDate);
                recent.setCallType(callTypeStr);
                recent.setCallDuration(callDuration);
                recent_list.add(recent);
            }

            // Reversed after reading, so the last row the provider returned is shown first.
            Collections.reverse(recent_list);
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (recent_list.size() != 0) {
                RecentAdapter recentAdapter = new RecentAdapter(MainActivity.this, recent_list);
                rvRecent.setAdapter(recentAdapter);
                rvRecent.setVisibility(View.VISIBLE);
                tvEmptyRecent.setVisibility(View.GONE);
            } else {
                rvRecent.setVisibility(View.GONE);
                tvEmptyRecent.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Export task used on API 25 and on 26 or later. It writes each phone row's vCard to the open
     * stream in the background. On the main thread it then either reports the result or reruns
     * itself on the truncated file.
     */
    private class BackUpAsynTask_M_O extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each run starts from the first row, which lets a retry walk the same cursor again.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                get(cursor);
                cursor.moveToNext();
            }
            try {
                // The stream is closed after the last row, so a retry must open a new one.
                mFileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Exports one row: it reads the row's lookup key, opens that contact's vCard through
         * CONTENT_VCARD_URI and reads it from the descriptor. Any exception is printed and
         * swallowed, so that row adds nothing to vCard and the run counts as incomplete.
         */
        public void get(Cursor cursor) {

            //pick lookup key of contact from the cursor
            lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

            uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

            try {

                AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
                fis = new FileInputStream(fd.getFileDescriptor());
                // The vCard is read to the end of the stream: available() and one read() may give
                // only part of it. An empty vCard leaves the string empty and the contact is
                // skipped.
                buf = readToEnd(fis);
                fd.close();
                // The bytes are decoded to a string and encoded back with the platform default
                // charset.
                vcardstring = new String(buf);
                if (vcardstring.length() != 0) {
                    vCard.add(vcardstring);
                    // Each non-empty vCard is appended to the same file in cursor order.
                    mFileOutputStream.write(vcardstring.getBytes());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Share.CONTACT_EMPTY_OR_NOT is a shared static flag; when it is set, it is cleared
            // and only the no-contacts message is shown, and the count check is skipped.
            if (Share.CONTACT_EMPTY_OR_NOT) {
                Share.CONTACT_EMPTY_OR_NOT = false;

                Toast.makeText(MainActivity.this, "No Contacts in Your Phone",
                        Toast.LENGTH_SHORT).show();

                return;
            }
            Log.e("TAG", "contact size =>" + cursor.getCount());
            Log.e("TAG", "vCard size =>" + vCard.size());

            // Success needs one vCard per phone row. The cursor is closed only on success or after
            // the last retry, because a retry walks it again.
            if (cursor.getCount() == vCard.size()) {
                cursor.close();
                Toast.makeText(MainActivity.this, "Backup successfully save", Toast.LENGTH_SHORT).show();
                tvLastBackup.setText("Keep your contacts in safe area \n" +
                        "Last backup : " + SharedPrefs.getString(MainActivity.this, SharedPrefs.LAST_BACKUP));
                return;
            }

            // Some contacts were not written: run the backup again, at most twice, then report it
            if (backup_retries++ == 2) {
                // The post-increment compares the old value. backup_retries is 0 after setup: a
                // first shortfall makes it 1 and reruns, a second makes it 2 and reruns, and a
                // third finds 2 and stops, so the export runs at most three times.
                cursor.close();
                Toast.makeText(MainActivity.this, "Some contacts could not be backed up", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // A new dialog replaces the dismissed one, because the next run's onPostExecute
                // dismisses progressDialog again.
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                vCard.clear();
                // Reopening with false truncates the file, so the rerun rewrites it from the first
                // row instead of appending a second copy.
                mFileOutputStream = new FileOutputStream(backupFile, false);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // A new task instance is needed because an AsyncTask can execute only once.
            new BackUpAsynTask_M_O().execute();
        }
    }


    /**
     * Export task used below API 25. It walks the rows the same way as BackUpAsynTask_M_O but
     * reads each vCard through createInputStream, and it reports an incomplete backup after a
     * single run.
     */
    private class BackUpAsynTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null or already closed cursor skips the export and leaves the stream as it is.
            if (cursor != null && !cursor.isClosed()) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    get(cursor);
                    cursor.moveToNext();
                }
                try {
                    mFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Unlike the other task, the lookup key, URI and buffers are locals here, and the whole
         * row, lookup included, sits inside the try.
         */
        public void get(Cursor cursor) {
            try {
                //pick lookup key of contact from the cursor
                String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

                AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
                FileInputStream fis = fd.createInputStream();
                // The vCard is read to the end of the stream, as its declared length may be
                // unknown and one read() may give only part of it.
                byte[] buf = readToEnd(fis);
                fd.close();
                //Create vCard String of the contact
                String vcardstring = new String(buf);
                if (vcardstring.length() != 0) {
                    vCard.add(vcardstring);
                    mFileOutputStream.write(vcardstring.getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();


            // Success means every phone row produced one vCard; no retry is made on this path.
            if (Share.CONTACT_EMPTY_OR_NOT) {
                Share.CONTACT_EMPTY_OR_NOT = false;
                Toast.makeText(MainActivity.this, "No Contacts in Your Phone",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e("TAG", "count_cont1 " + count_cont);
            // complete is computed before the cursor is closed, because getCount cannot be read
            // after close.
            boolean complete = cursor.getCount() == vCard.size();
            cursor.close();
            if (!complete) {
                Toast.makeText(MainActivity.this, "Some contacts could not be backed up", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(MainActivity.this, "Backup successfully save", Toast.LENGTH_SHORT).show();
            tvLastBackup.setText("Keep your contacts in safe area \n" +
                    "Last backup : " + SharedPrefs.getString(MainActivity.this, SharedPrefs.LAST_BACKUP));

        }
    }


    /**
     * Loads every phone row, sorted by display name, into the static contact_list with its name,
     * number and thumbnail, then binds a new adapter on the main thread. count_cont becomes the
     * row count, so a contact with two numbers appears and is counted twice.
     */
    private class ContactListData extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            contact_list.clear();
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    null,
                    null, "display_name ASC");
            count_cont = cursor.getCount();

            Log.e("TAG", "contact_list " + count_cont);
            if (cursor != null) {
                // Zero rows raise contact_flag, so onPostExecute shows the empty view.
                if (cursor.getCount() == 0) {
                    contact_flag = true;
                }
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // A row without a photo has a null thumbnail URI and skips decoding; a failed
                    // decode is printed and the contact is kept without a photo.
                    String imageUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                    ContactModel contact = new ContactModel();
                    if (imageUri != null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageUri));
                            contact.setPhoto(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    contact.setName(name);
                    contact.setNumber(number);
                    contact_list.add(contact);
                }
                cursor.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            if (contact_flag) {
                contact_flag = false;
                rvContact.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                Log.e("TAG", "if");
                // The list is empty here, but an adapter is still bound so that later search calls
                // have one to update.
                contact_list.clear();
                tv_title.setText("Contacts(" + count_cont + ")");
                contactAdapter = new ContactAdapter(MainActivity.this, contact_list);
                rvContact.setAdapter(contactAdapter);
            } else {
                Log.e("TAG", "contact_list " + contact_list.size());
                rvContact.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
                tv_title.setText("Contacts(" + count_cont + ")");
                contactAdapter = new ContactAdapter(MainActivity.this, contact_list);
                rvContact.setAdapter(contactAdapter);
            }
        }
    }


    public SearchView.OnQueryTextListener queryTextListener = new SearchTextListener();


    /**
     * Builds a new filtered list from contact_list on every change of the query and gives it to
     * the shared adapter. The static list itself is never changed, so clearing the query brings
     * back every contact.
     */
    class SearchTextListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            String query = newText.toLowerCase();

            ArrayList<ContactModel> response = new ArrayList<>();
            ArrayList<ContactModel> temp = contact_list;

            // Match by name, or by number with dashes removed
            for (int i = 0; i < temp.size(); i++) {
                if (!temp.get(i).getName().toLowerCase().contains(query)) {

                    // Example: the stored number 555-0100 becomes 5550100, so the query 5550
                    // matches; the query keeps any dashes typed, so 555-0 matches only through the
                    // name.
                    if (temp.get(i).getNumber().toLowerCase().replace("-", "").contains(query)) {
                        response.add(temp.get(i));
                        continue;
                    }
                    continue;
                }
                response.add(temp.get(i));
            }

            if (response.size() != 0) {
                // The empty view takes the list's place when nothing matches.
                rvContact.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
            } else {
                rvContact.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            }

            if (response != null) {

                // setList swaps the adapter's list; the adapter is then set again and notified so
                // the list redraws with the filtered rows.
                contactAdapter.setList(response);
                rvContact.setAdapter(contactAdapter);
                contactAdapter.notifyDataSetChanged();
            }

            return true;
        }
    }


    @Override
    protected void onResume() {
        // Runs after onCreate and after each return to this screen. It asks for missing
        // permissions, starts an ad load if none is loaded and refreshes the last backup text. It
        // then restores the pane named by selected_pos, reloading contacts or the call log.
        super.onResume();
        if (checkPermissions()) {
            // Reached only when all six permissions are already granted.
            delayAction();
        }

        if (!MainApplication.getInstance().isLoaded()) {
            MainApplication.getInstance().LoadAds();
        }


        if (!SharedPrefs.getString(this, SharedPrefs.LAST_BACKUP).equals("")) {
            tvLastBackup.setText("Keep your contacts in safe area \n" +
                    "Last backup : " + SharedPrefs.getString(MainActivity.this, SharedPrefs.LAST_BACKUP));
        }

        // Values 2 and 4 both land on the contacts pane, with 4 turned into 2. Contacts are
        // reloaded each time, so a contact added in the editor shows up. Value 3 leaves the panes
        // unchanged.
        if (selected_pos == 2 || selected_pos == 4) {
            llBackupView.setVisibility(View.GONE);
            llRecentView.setVisibility(View.GONE);
            llContactsView.setVisibility(View.VISIBLE);
            selected_pos = 2;
            setMenuIconResource(ivContactsMenu);
            new ContactListData().execute();
        } else {
            if (selected_pos == 0) {
                llBackupView.setVisibility(View.VISIBLE);
                llRecentView.setVisibility(View.GONE);
                llContactsView.setVisibility(View.GONE);
                tv_title.setText("My Backup");
                setMenuIconResource(ivBackupMenu);
            } else if (selected_pos == 1) {
                // For tab 1 only the load runs, because the click already set its pane and icon.
                new LoadRecentContacts().execute();
            }
        }
    }

    /**
     * Returns true only when every entry in permissions is granted. Otherwise it requests just the
     * missing ones under MY_PERMISSIONS_REQUEST and returns false; the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST);
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /****************** Ads Listener ******************/

    class BackupAdListener extends AdListener {

        /**
         * When the ad closes, its listener, the ad and the ad request are cleared on the
         * application singleton and a new load starts before the backup list opens, so a later
         * click can show a fresh ad.
         */
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            MainApplication.getInstance().mInterstitialAd.setAdListener(null);
            MainApplication.getInstance().mInterstitialAd = null;
            MainApplication.getInstance().ins_adRequest = null;
            MainApplication.getInstance().LoadAds();
            startActivity(new Intent(MainActivity.this, BackupActivity.class));
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }

    class FavoriteAdListener extends AdListener {

        /**
         * Same steps as BackupAdListener, ending with the favourites screen instead of the backup
         * list.
         */
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            MainApplication.getInstance().mInterstitialAd.setAdListener(null);
            MainApplication.getInstance().mInterstitialAd = null;
            MainApplication.getInstance().ins_adRequest = null;
            MainApplication.getInstance().LoadAds();
            startActivity(new Intent(MainActivity.this, FavoriteActivity.class));
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }

    /****************** Ads Listener ******************/
}
