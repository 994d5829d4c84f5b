/*
 * Lists the .vcf backups in the ContactsBackup/BackupFile folder on external storage, with each
 * file's contact count and names, and lets the user delete them all. onCreate starts
 * BackupListAsynTast, which clears and refills the two static lists off the main thread, then
 * builds BackupAdapter from them in onPostExecute. The adapter receives both lists side by side,
 * so entry i of each must describe the same file. The delete icon shows an interstitial if one is
 * already loaded, then asks for confirmation before deleting every listed file and resetting the
 * views. The banner ad follows the activity's pause, resume and destroy calls.
 */
package com.cydanix.example.king.contactbackup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.example.king.contactbackup.adpter.BackupAdapter;
import com.cydanix.example.king.contactbackup.model.CountNameModel;
import com.cydanix.example.king.contactbackup.share.SharedPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BackupActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rvBackup;
    private ImageView ivBack, ivDelete;

    /**
     * Static, so their contents outlive this activity instance; the background task clears both
     * before refilling them, and after the final sort and reverse entry i of each describes the
     * same backup.
     */
    public static ArrayList<File> al_my_file = new ArrayList<>();
    public static ArrayList<CountNameModel> count_name_array = new ArrayList<>();

    private TextView tvEmpty;

    /**
     * Null until a listing of an existing folder succeeds; while it is null the parse loop is
     * skipped and both lists stay empty.
     */
    private File allFiles[];
    private BackupAdapter backupAdapter;

    private InterstitialAd interstitialAdmob;

    private AdView adView;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        rvBackup = findViewById(R.id.rvBackup);
        rvBackup.setLayoutManager(new GridLayoutManager(BackupActivity.this, 1));

        ivBack = findViewById(R.id.ivBack);
        ivDelete = findViewById(R.id.ivDelete);
        tvEmpty = findViewById(R.id.tvEmpty);

        ivBack.setOnClickListener(this);
        ivDelete.setOnClickListener(this);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        adView.loadAd(adRequest);

        // The list is filled asynchronously, so backupAdapter stays null until onPostExecute runs,
        // which is why onResume checks it.
        loadBackupFile();
        intializeiterstial();


    }

    private void loadBackupFile() {
        new BackupListAsynTast().execute();
    }

    @Override
    public void onClick(View v) {

        if (v == ivBack) {
            onBackPressed();
        } else if (v == ivDelete) {
            deleteBackups();
        }
    }

    /**
     * The interstitial, if already loaded, is shown before the confirmation dialog; the dialog is
     * not cancelable, so only Yes or No closes it.
     */
    private void deleteBackups() {

        displayInterstitial();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialog);
        builder.setMessage("Are you sure you want to delete backups ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DeleteConfirmListener())
                .setNegativeButton("No", new CancelListener());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reverses in place by repeatedly removing the last element and inserting it at index i: for
     * [a, b, c], i = 0 gives [c, a, b] and i = 1 gives [c, b, a]. For size 0 or 1 the loop never
     * runs. The same list object is returned.
     */
    public ArrayList<CountNameModel> reverse(ArrayList<CountNameModel> list) {
        int size = list.size();

        for(int i = 0 ; i < size-1 ; i++) {
            list.add(i, list.remove(size-1));
        }

        return list;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Asks the application object to load its ads again whenever they are not yet loaded.
        if (!MainApplication.getInstance().isLoaded())
            MainApplication.getInstance().LoadAds();

        // Refreshes the list when returning to the screen, but only once the background task has
        // created the adapter.
        if (backupAdapter != null) {
            backupAdapter.notifyDataSetChanged();
        }

        if (adView != null)
            adView.resume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }



    /**
     * Creates the interstitial and starts loading it; displayInterstitial reads interstitialAdmob
     * without a null check, so this must run in onCreate before the delete icon can be used.
     */
    public void intializeiterstial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAdmob = new InterstitialAd(this);
        interstitialAdmob.setAdUnitId(getString(R.string.inter_ad_unit_id));

        interstitialAdmob.loadAd(adRequest);
        interstitialAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
        });
    }

    public void displayInterstitial() {
        if (interstitialAdmob.isLoaded()) {
            interstitialAdmob.show();
        }
    }
    @Override
    protected void onDestroy() {
        // Closes a still-showing loading dialog so it is not left attached to the destroyed
        // window.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    private class BackupListAsynTast extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog covers the screen until DismissProgressRunnable closes it,
            // one second after the results are shown.
            progressDialog = new ProgressDialog(BackupActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both static lists are emptied first, so a repeated load does not append duplicates.
            al_my_file.clear();
            count_name_array.clear();
            File filePath = new File(Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "ContactsBackup" + File.separator + "BackupFile");
            Log.e("TAG", "PATH ===>" + filePath);

            if (filePath.exists()) {
                allFiles = filePath.listFiles(new BackupFileFilter());
            }

            if (allFiles != null) {
                // listFiles promises no order, so the files are read in ascending name order.
                Arrays.sort(allFiles);
                for (int ctr = 0; ctr < allFiles.length; ctr++) {
                    al_my_file.add(allFiles[ctr]);
                    try {
                        List<VCard> vCards = Ezvcard.parse(allFiles[ctr]).all();
                        StringBuffer stringBuffer = new StringBuffer();
                        // Each card adds its formatted name once per telephone number, so a card
                        // with two numbers appears twice and a card without numbers adds nothing;
                        // cards without a formatted name are skipped.
                        for (VCard vCard : vCards) {
                            List<Telephone> tel = vCard.getTelephoneNumbers();
                            for (int j = 0; j < tel.size(); j++) {
                                Log.e("TAG", "vCard2  : " + vCard.getFormattedName());
                                if (vCard.getFormattedName() != null) {
                                    stringBuffer.append(vCard.getFormattedName().getValue());
                                    stringBuffer.append(", ");
                                }
                            }
                        }
                        // Removes the comma before the trailing space, so "Ann, Bob, " becomes
                        // "Ann, Bob ".
                        if (stringBuffer.length() != 0)
                            stringBuffer.deleteCharAt(stringBuffer.length() - 2);
                        CountNameModel countNameModel = new CountNameModel();
                        // The count is the number of cards in the file, including cards that
                        // contributed no name.
                        countNameModel.setCount(vCards.size());
                        countNameModel.setName(stringBuffer.toString());
                        count_name_array.add(countNameModel);

                    } catch (IOException e) {
                        // Read failures are logged and the loop continues with the next file.
                        e.printStackTrace();
                    }
                }
                // Files are sorted newest-name-first and the counts, read in ascending name order,
                // are reversed, so the two lists line up.
                Collections.sort(al_my_file, Collections.reverseOrder());
                reverse(count_name_array);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The views change here, on the main thread.
            if (al_my_file.size() > 0) {
                rvBackup.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
                ivDelete.setAlpha(1.0f);
                ivDelete.setEnabled(true);
            } else {
                rvBackup.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                ivDelete.setAlpha(0.5f);
                ivDelete.setEnabled(false);
            }
            // A new adapter is built on each load over the same static lists.
            backupAdapter = new BackupAdapter(BackupActivity.this, al_my_file, count_name_array);
            rvBackup.setAdapter(backupAdapter);

            // The Handler is created on the main thread, so DismissProgressRunnable also runs
            // there, one second later.
            new Handler().postDelayed(new DismissProgressRunnable(), 1000);
        }

        class DismissProgressRunnable implements Runnable {
            @Override
            public void run() {
                progressDialog.dismiss();
                backupAdapter.notifyDataSetChanged();
            }
        }

        class BackupFileFilter implements FilenameFilter {
            @Override
            public boolean accept(File file, String s) {
                // The suffix check is case-sensitive, so names ending in ".VCF" are not listed.
                return (s.endsWith(".vcf"));
            }
        }
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Each listed file is deleted; the boolean result of delete is not checked.
            for (int i = 0; i < al_my_file.size(); i++) {
                al_my_file.get(i).delete();
            }

            // The views are reset half a second after the deletions.
            new Handler().postDelayed(new ResetViewsRunnable(), 500);
        }

        class ResetViewsRunnable implements Runnable {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {

                rvBackup.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                ivDelete.setAlpha(0.5f);
                ivDelete.setEnabled(false);
                // Stores an empty LAST_BACKUP value once the backups are deleted.
                SharedPrefs.save(BackupActivity.this, SharedPrefs.LAST_BACKUP, "");
            }
        }
    }

    class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
