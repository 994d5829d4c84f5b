/*
 * Lists the favourite contacts stored by DBAdapter in a one-column grid, rebuilt from the database
 * on every resume by a background task. The task matches each stored number to a system contact,
 * deletes rows whose number has no contact, and loads a photo when one exists. It then hands the
 * result to the static contact_list, which FavoriteAdapter shows and ContactDetailsActivity
 * changes by index through Share.fev_position. The screen also keeps the application's shared
 * interstitial ad loaded, reloading it on resume while is_closed is true. The static list and the
 * activity handle are cleared on leaving.
 */
package com.cydanix.example.king.contactbackup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.example.king.contactbackup.Database.DBAdapter;
import com.cydanix.example.king.contactbackup.adpter.FavoriteAdapter;
import com.cydanix.example.king.contactbackup.model.ContactModel;
import com.cydanix.example.king.contactbackup.share.NetworkManager;
import com.cydanix.example.king.contactbackup.share.Share;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

@SuppressLint("WrongConstant")
public class FavoriteActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack , ivMore;
    private RecyclerView rvContact;
    /**
     * Shared static list, and the same object is given to the adapter, so index edits from the
     * details screen change what the adapter holds. Indexes refer to the order after reverse.
     */
    public static ArrayList<ContactModel> contact_list = new ArrayList<>();
    private FavoriteAdapter favoriteAdapter;
    private Cursor fav_cursor;
    /**
     * Set by the background task when the table is empty, then read and reset in onPostExecute.
     * Both that case and the case where every row was dropped end with the empty text shown.
     */
    private boolean favorite = false;
    private TextView tvEmpty;
    private DBAdapter dbAdapter;
    /**
     * Static handle other screens check for null to know whether this screen is alive; onDestroy
     * clears it.
     */
    public static FavoriteActivity activity;
    /**
     * True while no interstitial is pending or showing, and onResume reloads the ad only then. The
     * click listener and a loaded ad set it false; closing the ad sets it true.
     */
    Boolean is_closed = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        activity = this;
        dbAdapter = new DBAdapter(this);
        rvContact = findViewById(R.id.rvContact);
        // A span count of 1 lays out one item per row.
        rvContact.setLayoutManager(new GridLayoutManager(this, 1));
        ivBack = findViewById(R.id.ivBack);
        tvEmpty = findViewById(R.id.tvEmpty);
        ivBack.setOnClickListener(this);
        loadBanner();
        loadInterstialAd();
    }

    /**
     * If the shared interstitial holds no loaded ad, discards it and its request and has
     * MainApplication build new ones through LoadAds. LoadAds must leave mInterstitialAd non-null,
     * because the listener is set on it right after. Each failed load calls this method again, so
     * a new load starts straight away.
     */
    private void loadInterstialAd() {
        if (MainApplication.getInstance().mInterstitialAd.isLoaded()) {
            Log.e("if","if");
        } else {
            MainApplication.getInstance().mInterstitialAd.setAdListener(null);
            MainApplication.getInstance().mInterstitialAd = null;
            MainApplication.getInstance().ins_adRequest = null;
            MainApplication.getInstance().LoadAds();
            MainApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("load","load");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.e("fail","fail");
                    loadInterstialAd();
                }
            });
        }

    }

    /**
     * Same rules as the details screen: a banner is requested only when online, and the view is
     * shown only after an ad loads.
     */
    private void loadBanner() {

        final AdView adView = findViewById(R.id.adView);
        if (NetworkManager.isInternetConnected(this)){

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

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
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
        }else {
            adView.setVisibility(View.GONE);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        if (is_closed) {
            loadInterstialAd();
        }
        // Shows the empty text at once for an empty table, before the slower task finishes.
        fav_cursor = dbAdapter.getFavData();
        if (fav_cursor.getCount()==0){
            rvContact.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
        fav_cursor.close();
        // A fresh task is needed on each resume because an AsyncTask instance can execute only
        // once.
        new FavAsynTast().execute();
    }
    @Override
    public void onClick(View v) {
        if (v == ivBack){
            onBackPressed();
        }
    }

    /**
     * Reverses in place by moving the last element to index i while j stays at size minus 1. For
     * [A,B,C]: i=0 moves C to the front, giving [C,A,B]; i=1 moves B to index 1, giving [C,B,A];
     * then 2<2 ends the loop. Lists of size 0 or 1 never enter the loop, and the same list object
     * is returned.
     */
    public ArrayList<ContactModel> reverse(ArrayList<ContactModel> aList)
    {
        for (int i = 0, j = aList.size() - 1; i < j; i++)
        {
            aList.add(i, aList.remove(j));
        }
        return aList;
    }
    /**
     * Returns the id of the last contact whose number matches, or "" when none match.
     */
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = this.getContentResolver().query(uri,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID}, null, null, null);
        String contactId = "";
        if (cursor.moveToFirst()) {
            do {
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactId;
    }
    /**
     * Returns the photo directory URI of the contact only when a Photo data row exists for it. It
     * returns null when there is no such row, when the query gives no cursor, or when any
     * exception occurs. The id is a long joined straight into the selection, so it needs no
     * quoting.
     */
    public Uri getPhotoUri(long contactId) {
        try {
            Cursor photoCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                            + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
            if (photoCursor != null) {
                if (!photoCursor.moveToFirst()) {
                    photoCursor.close();
                    return null;
                }
                photoCursor.close();
            } else {
                return null;
            }
            Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            return Uri.withAppendedPath(person,
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * The progress dialog is created and shown on the main thread in onPreExecute. doInBackground
     * reads the database and the contacts provider, and onPostExecute publishes the result and
     * updates the views.
     */
    private class FavAsynTast extends AsyncTask<Void , Void , Void>{
        ProgressDialog progressDialog;
        /** Filled off the main thread; the shared list, which the bound adapter reads, takes it in onPostExecute. */
        ArrayList<ContactModel> loaded = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FavoriteActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Rebuilds the list from the database each time so edits made elsewhere are replaced
            // by stored data.
            fav_cursor = dbAdapter.getFavData();
            if (fav_cursor.getCount() == 0) {
                favorite = true;
            } else {
                if (fav_cursor.moveToFirst()) {
                    do {
                        Log.e("TAG", "name ===>" + fav_cursor.getString(0));
                        Log.e("TAG", "number ===>" + fav_cursor.getString(1));
                        Log.e("TAG","contact_id ===>"+fetchContactIdFromPhoneNumber(fav_cursor.getString(1)));
                        // Each row may query the contacts provider up to three times, because
                        // fetchContactIdFromPhoneNumber is called separately for logging, checking
                        // and parsing. A number no longer in the contacts is deleted from the
                        // favourites table so it is not listed again.
                        if (fetchContactIdFromPhoneNumber(fav_cursor.getString(1)).equals("")){
                            Log.e("TAG", "Delete ===>");
                            dbAdapter.deleteSingleFavData(fav_cursor.getString(1));
                        }else {
                            // The id string is non-empty here, so parsing receives a contact _ID
                            // value.
                            long contactId = Long.parseLong(fetchContactIdFromPhoneNumber(fav_cursor.getString(1)));
                            Log.e("TAG","contact_id =>"+contactId);
                            Uri photoUri = getPhotoUri(contactId);
                            ContactModel contactModel = new ContactModel();
                            if (photoUri != null) {
                                try {
                                    // A photo that fails to load leaves the photo unset, and the
                                    // contact is still listed.
                                    contactModel.setPhoto(MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            contactModel.setName(fav_cursor.getString(0));
                            contactModel.setNumber(fav_cursor.getString(1));
                            loaded.add(contactModel);

                        }
                    } while (fav_cursor.moveToNext());
                }
            }
            fav_cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Clearing and refilling keeps the same list object, so every screen holding a
            // reference to it sees the new contents.
            contact_list.clear();
            contact_list.addAll(loaded);
            if (favorite) {
                favorite = false;
                rvContact.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                if (contact_list.size() != 0) {
                    // Displays the rows in reverse of the order getFavData returns them.
                    reverse(contact_list);
                    favoriteAdapter = new FavoriteAdapter(FavoriteActivity.this, contact_list);
                    rvContact.setAdapter(favoriteAdapter);
                    rvContact.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                } else {
                    rvContact.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }

        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Empties the shared list on leaving, so the details screen's non-empty checks stop
        // touching it.
        contact_list.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contact_list.clear();
        Share.fev_activity = false;
        // A null handle tells ContactDetailsActivity that this screen is gone, so it no longer
        // updates contact_list.
        activity = null;
    }

    /**
     * Marks an ad as pending. When requestNewInterstitial reports true, it attaches the listener
     * below, which tracks the ad's state.
     */
    class InterstitialClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            is_closed = false;

            if (MainApplication.getInstance().requestNewInterstitial()) {
                MainApplication.getInstance().mInterstitialAd.setAdListener(new InterstitialAdListener());
            } else {
                Log.e("else","else");
            }

        }

        /**
         * When the ad closes, marks it closed and starts loading the next one. When an ad loads,
         * marks it pending so onResume does not replace it.
         */
        class InterstitialAdListener extends AdListener {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("ad cloced","ad closed");
                is_closed = true;
                loadInterstialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("fail","fail");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("loaded","loaded");
                is_closed = false;
            }
        }
    }
}
