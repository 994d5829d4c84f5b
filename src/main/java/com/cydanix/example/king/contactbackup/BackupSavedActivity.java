/*
 * Shows the result of a finished backup, with the contact count and date-time read from static
 * fields on Share, and offers four actions: open RestoreActivity, share the backup file, go back,
 * or open the next more-apps link. initView wires each view to this activity's onClick, then loads
 * the banner and fills in the text. Share.count, Share.date_time and Share.path must be set before
 * this screen starts, because it only reads them. The banner is requested only while a connection
 * is reported, and it hides itself if loading fails.
 */
package com.cydanix.example.king.contactbackup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanix.example.king.contactbackup.share.NetworkManager;
import com.cydanix.example.king.contactbackup.share.Share;
import com.cydanix.example.king.contactbackup.util.GlobalData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BackupSavedActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvCount, tvDateTime;
    private LinearLayout llRestore, llShare;
    private ImageView ivBack, ivMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_saved);

        initView();
    }

    private void initView() {

        tvCount = findViewById(R.id.tvCount);
        tvDateTime = findViewById(R.id.tvDateTime);
        llRestore = findViewById(R.id.llRestore);
        llShare = findViewById(R.id.llShare);
        ivBack = findViewById(R.id.ivBack);
        ivMore = findViewById(R.id.ivMore);

        llShare.setOnClickListener(this);
        llRestore.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivMore.setOnClickListener(this);

        loadBanner();
        setData();
    }


    private void loadBanner() {
        final AdView adView = findViewById(R.id.adView);
        // Without a connection no request is made and the banner stays hidden.
        if (NetworkManager.isInternetConnected(this)) {
            // Requests from the listed test devices are served test ads instead of live ones.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("67E693388A17BF5027B367B6B9B8C2E7")
                    .addTestDevice("A2BFB66C454550C5AD9422505F53BA39")
                    .addTestDevice("2E50AF7A17EDB2E031D2EB06C44F887C")
                    .addTestDevice("74787213CBDC03CEFED445EF306E7E85")
                    .addTestDevice("77DCF04A1E996B34360C3A579D795B3F")
                    .addTestDevice("0DA0C97B7E34F5EA478A29F58FE85D89")
                    .addTestDevice("1E73F54E74B86DA0C6E8AFDE0D39B48C")
                    .addTestDevice("53AC93A1198DF2A328A67CC77CDD21B3")
                    .addTestDevice("8A94CA9171022196B0608087C0B988E1")
                    .addTestDevice("73893F462E2453E4A8EFF91AEB5CC7A6")
                    .addTestDevice("35653FEFADC7EC9C6E4969F2E13AAF9A")
                    .addTestDevice("663766D025507419DFE37130505DEFA4")
                    .addTestDevice("ECFDD59CB043DBE12F1F5BCA2995EA99")
                    .addTestDevice("0E5A0FB9D1EC95CEEE7A3A6D4843470E")
                    .addTestDevice("E1FEAE2AA54376825DF21134BE035F56")
                    .addTestDevice("AFBF65ED7D7A66AB3E872F8601F777E1")
                    .addTestDevice("9680F9457176721DA9FA96D11326D117")
                    .addTestDevice("A2BFB66C454550C5AD9422505F53BA39")
                    .addTestDevice("D4A6DA78E335E9371482B3CAC08EE29A")
                    .addTestDevice("26ACFEA2934B08CA6BD53A8A82B3E031")
                    .addTestDevice("FB18274CE95D76AD79CBA10F7B5EB865")
                    .addTestDevice("7DDD8C888F5FC01D2869C2F513C719D4")
                    .addTestDevice("B67B488A6F357B2FF404D90051A27247")
                    .addTestDevice("0D64F106CC9EEB85995C6A7A7C44466A")
                    .build();
            adView.loadAd(adRequest);

            // The listener only toggles visibility: a failed load hides the banner and a
            // successful one shows it; the other callbacks just call super.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void setData() {

        // Share.count gets a " Contacts" suffix, so 120 is shown as "120 Contacts".
        tvCount.setText(Share.count + " Contacts");
        tvDateTime.setText(Share.date_time);
    }

    @Override
    public void onClick(View v) {

        if (v == llRestore) {

            startActivity(new Intent(this, RestoreActivity.class));

        } else if (v == llShare) {
            Log.e("TAG", "path ========>" + Share.path);
            // The file is exposed as a FileProvider content URI rather than as a file path. The
            // authority string must match a provider declared in the manifest, and getUriForFile
            // throws IllegalArgumentException if Share.path lies outside that provider's
            // configured paths.
            Uri uri = FileProvider.getUriForFile(this,
                    "com.cydanix.example.king.contactbackup.provider", Share.path);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // The wildcard type lets any app that accepts ACTION_SEND appear in the chooser. The
            // backup travels as EXTRA_STREAM, alongside a promotional text and a store link built
            // from the package name.
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Try this awesome application " + getApplicationContext().getResources().getString(R.string.app_name) + "\n\n and safe your contacts\n\n https://play.google.com/store/apps/details?id=" + getPackageName());
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(sharingIntent, "Share image using"));

        } else if (v == ivBack) {

            onBackPressed();

        } else if (v == ivMore) {
            // The more-apps link opens only while the GlobalData.is_button_click flag is set;
            // otherwise the tap does nothing.
            if (GlobalData.is_button_click) {
                ActivityAccount_Redirect.get_url(this);
            }
        }
    }
}
