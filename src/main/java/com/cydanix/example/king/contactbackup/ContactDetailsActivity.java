/*
 * Shows one contact picked on another screen, read from the shared Share fields (number, name and
 * list positions), and lets the user call, text, edit, star or unstar it. onCreate resolves the
 * contact id from the number once. Each onResume then reloads the name, number and thumbnail from
 * the system contacts provider and sets the star icons from the DBAdapter favourites table. When
 * the contact is starred, it also writes the fresh details back to that table and to the static
 * lists of MainActivity and FavoriteActivity. Share.fev_activity marks an opening from the
 * favourites screen; it hides the edit button here and is reset in onDestroy.
 */
package com.cydanix.example.king.contactbackup;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanix.example.king.contactbackup.Database.DBAdapter;
import com.cydanix.example.king.contactbackup.model.ContactModel;
import com.cydanix.example.king.contactbackup.share.NetworkManager;
import com.cydanix.example.king.contactbackup.share.Share;
import com.cydanix.example.king.contactbackup.util.GlobalData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class ContactDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout ll_call , llEdit , llFav;
    /**
     * ivUnFev and ivFev are toggled as a pair by the click handlers and setData: when one is set
     * visible, the other is set gone.
     */
    private ImageView ivBack , ivMore , picadd , messagebtn , picedit , ivUnFev , ivFev;
    private TextView nameadd , noadd;
    private DBAdapter dbHelper;
    private Cursor fav_cursor;
    /**
     * contact_id stays "" when no contact matches the number, and updateData then skips the whole
     * refresh. name and number are copied from Share at create time and are the values used for
     * favourites rows.
     */
    private String contact_id , name , number;
    /**
     * Last photo loaded by updateData. It stays null for a contact without a thumbnail, and
     * starring then puts that null into the model.
     */
    private Bitmap bitmap = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        dbHelper = new DBAdapter(this);
        ll_call = findViewById(R.id.ll_call);
        llEdit = findViewById(R.id.llEdit);
        llFav = findViewById(R.id.llFav);
        ivMore = findViewById(R.id.ivMore);
        ivBack = findViewById(R.id.ivBack);
        picadd = findViewById(R.id.picadd);
        messagebtn = findViewById(R.id.messagebtn);
        picedit = findViewById(R.id.picedit);
        ivUnFev = findViewById(R.id.ivUnFev);
        ivFev = findViewById(R.id.ivFev);
        nameadd = findViewById(R.id.nameadd);
        noadd = findViewById(R.id.noadd);
        ll_call.setOnClickListener(this);
        llEdit.setOnClickListener(this);
        llFav.setOnClickListener(this);
        ivFev.setOnClickListener(this);
        ivUnFev.setOnClickListener(this);
        messagebtn.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        // Resolved only once, so a number changed later in the contacts app no longer matches this
        // id lookup; the query in updateData uses the id, not the number.
        contact_id = fetchContactIdFromPhoneNumber(Share.user_number);
        name = Share.user_name;
        number = Share.user_number;
        // The edit click picks a row by Share.user_position, which is no place of this contact
        // when the screen is opened from favourites, so the edit button is removed in that case.
        if (Share.fev_activity){
            llEdit.setVisibility(View.GONE);
        }
        loadBanner();
    }
    /**
     * Requests a banner only when NetworkManager reports a connection. The view is hidden when
     * offline or after a failed load, and shown only once an ad arrives.
     */
    private void loadBanner() {

        final  AdView adView = findViewById(R.id.adView);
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
                    .addTestDevice("0D64F106CC9EEB85995C6A7A7C44466A")
                    .addTestDevice("B67B488A6F357B2FF404D90051A27247")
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
        Log.e("TAG", "onResume");
        // Runs on every resume, so changes saved in the contacts editor opened by the edit button
        // appear on return.
        setData();
    }
    /**
     * Refreshes the display, then scans every favourites row and marks the contact starred when
     * column 1 equals number exactly. The scan only ever turns the star on and never turns it off.
     * updateData runs first, so its starred check sees the icons left by the previous resume or
     * click, not the result of this scan.
     */
    private void setData() {
        updateData();
        fav_cursor = dbHelper.getFavData();
        if (fav_cursor.getCount() != 0){
            if (fav_cursor.moveToFirst()){
                do {
                    String nu = fav_cursor.getString(1);
                    if (number.equals(nu)){
                        ivUnFev.setVisibility(View.GONE);
                        ivFev.setVisibility(View.VISIBLE);
                    }
                }while (fav_cursor.moveToNext());
            }
        }
        // The cursor is reopened on the next resume.
        fav_cursor.close();
    }
    /**
     * Reads every phone data row of the contact. A contact with several numbers yields several
     * rows, and each row overwrites the texts, so the last row is what stays shown. For example,
     * with rows for two numbers, the second number is displayed.
     */
    private void updateData() {
        if (!contact_id.equals("")) {
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contact_id},
                    null);
            while (phones.moveToNext()) {
                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String photo_uri = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                Log.e("TAG", "name ==>" + name);
                Log.e("TAG", "number ==>" + phoneNumber);
                Log.e("TAG", "photo_uri ==>" + photo_uri);
                nameadd.setText(name);
                noadd.setText(phoneNumber);
                // A null thumbnail URI means the contact has no photo, so the placeholder drawable
                // is shown. bitmap is not cleared on this path.
                if (photo_uri != null) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(photo_uri));
                        picadd.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    picadd.setImageResource(R.drawable.image);
                }
                // Fresh values are pushed out only while the contact shows as starred. They go to
                // the table with the number the screen was opened with, so a number edited in the
                // contacts app replaces the stored one.
                if (ivFev.getVisibility() == View.VISIBLE){
                   Log.e("TAG","dfgd,fgldmgldfmgmdkgmdmgdfkmgkdfmgdfgm");
                    dbHelper.updateDetails(name,phoneNumber,Share.user_number);
                    ContactModel contactModel = new ContactModel();
                    contactModel.setName(name);
                    contactModel.setNumber(phoneNumber);
                    if (bitmap != null) {
                        contactModel.setPhoto(bitmap);
                    }
                    // Replaces by index at this contact's place in MainActivity.contact_list; opened
                    // from favourites, Share.user_position is no place of this contact.
                    if (!Share.fev_activity) {
                        MainActivity.contact_list.set(Share.user_position, contactModel);
                    }
                    // A non-null activity means the favourites screen is alive. The size check
                    // keeps set from being called on an empty list.
                    if (FavoriteActivity.activity != null && FavoriteActivity.contact_list.size() != 0){
                        FavoriteActivity.contact_list.set(Share.fev_position, contactModel);
                    }
                }

            }
            phones.close();
        }
    }
    /**
     * PhoneLookup matches contacts by phone number, and Uri.encode keeps characters such as '+' or
     * '#' intact in the path. When several contacts share the number, the loop keeps the id from
     * the last row. When none match, the method returns "".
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

    @Override
    public void onClick(View view) {
        if (view == ll_call){
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:"+Share.user_number));
            // The call starts only when CALL_PHONE is already granted. Otherwise the tap does
            // nothing, because no permission request is made here.
            if (ContextCompat.checkSelfPermission(ContactDetailsActivity.this,
                    android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(intent);
            }
        }else if (view == messagebtn){
            // An sms: URI with ACTION_VIEW opens a messaging app with the number filled in; no
            // permission is checked for this.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:"+Share.user_number));
            startActivity(smsIntent);
        }else if (view == llEdit){
            // All phone rows are read sorted by display name, and the row at Share.user_position
            // is taken. The right contact opens only if that position matches the same contact in
            // this ordering.
            Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            if (cursor.moveToPosition(Share.user_position)) {
                long rawId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                Intent intent = new Intent(Intent.ACTION_EDIT);
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, rawId);
                intent.setData(uri);
                // This extra makes the contacts editor close after saving, which returns here so
                // onResume reloads the edited details.
                intent.putExtra("finishActivityOnSaveCompleted", true);
                startActivity(intent);
            }
            cursor.close();
        }else if (view == llFav){
            // Saves from the Share fields without changing the star icons.
            dbHelper.saveFavData(Share.user_name,Share.user_number);
        }else if (view == ivUnFev){
            ivUnFev.setVisibility(View.GONE);
            ivFev.setVisibility(View.VISIBLE);
            // Starring stores the row first. When the screen was opened from favourites, a model
            // is also appended to the shared list that screen displays.
            dbHelper.saveFavData(name,number);
            if (Share.fev_activity){
                ContactModel contactModel  = new ContactModel();
                contactModel.setName(name);
                contactModel.setNumber(number);
                contactModel.setPhoto(bitmap);
                FavoriteActivity.contact_list.add(contactModel);
                // The unstar below removes at fev_position, which now is this entry's place.
                Share.fev_position = FavoriteActivity.contact_list.size() - 1;
            }
        }else if (view == ivFev){
            // The icons flip before the dialog asks for confirmation; "No" flips them back.
            ivUnFev.setVisibility(View.VISIBLE);
            ivFev.setVisibility(View.GONE);
            unFevorite();
        }else if (view == ivBack){
            onBackPressed();
        }else if (view == ivMore){
            if (GlobalData.is_button_click) {
                ActivityAccount_Redirect.get_url(this);
            }
        }
    }
    /**
     * "Yes" deletes the favourites row by number. When opened from favourites, it also removes the
     * entry at Share.fev_position from the shared list, and the size check avoids removing from an
     * empty list. The positive button needs no explicit dismiss because AlertDialog buttons close
     * the dialog.
     */
    private void unFevorite() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialog);
        builder.setMessage("Are you sure you want to unfavorite it ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dbHelper.deleteSingleFavData(number);
                        if (Share.fev_activity){
                            if (FavoriteActivity.contact_list.size() != 0){
                                FavoriteActivity.contact_list.remove(Share.fev_position);
                            }
                        }
                   }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        ivUnFev.setVisibility(View.GONE);
                        ivFev.setVisibility(View.VISIBLE);
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets a later opening from another screen show the edit button and
        // update the main list again.
        Share.fev_activity = false;
    }
}
