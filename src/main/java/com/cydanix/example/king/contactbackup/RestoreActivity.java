/*
 * Parses every vCard in the file held in Share.path, which BackupAdapter sets when a backup row is
 * tapped. Each card becomes a row model with its formatted name, first telephone and first photo,
 * and the rows are shown in a single-column grid. The restore button exposes the same file through
 * the app's FileProvider and asks the system to view it as a vCard.
 */
package com.cydanix.example.king.contactbackup;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydanix.example.king.contactbackup.adpter.RestoreAdapter;
import com.cydanix.example.king.contactbackup.model.RestoreModel;
import com.cydanix.example.king.contactbackup.share.Share;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Photo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the contacts of the backup at Share.path and hands the file to the contacts importer.
 */
public class RestoreActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private LinearLayout llRestore;
    private ArrayList<RestoreModel> restore_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);

        ivBack = findViewById(R.id.ivBack);
        llRestore = findViewById(R.id.llRestore);
        ivBack.setOnClickListener(this);
        llRestore.setOnClickListener(this);

        RecyclerView rvRestore = findViewById(R.id.rvRestore);
        // A span count of 1 makes the grid lay out like a plain vertical list.
        rvRestore.setLayoutManager(new GridLayoutManager(this, 1));
        try {
            // Ezvcard reads all cards in the file at once. If reading fails, the loop stops and
            // only the cards added so far stay in the list.
            for (VCard vCard : Ezvcard.parse(Share.path).all()) {
                RestoreModel restoreModel = new RestoreModel();
                // A missing name or telephone leaves that field null instead of failing. In the
                // test, a row with no photo shows the default drawable.
                if (vCard.getFormattedName() != null) {
                    restoreModel.setName(vCard.getFormattedName().getValue());
                }
                if (!vCard.getTelephoneNumbers().isEmpty()) {
                    restoreModel.setNumber(vCard.getTelephoneNumbers().get(0).getText());
                }
                // Only inline photo bytes are decoded. A photo that carries no data, such as one
                // given by URL, leaves the bitmap null.
                if (!vCard.getPhotos().isEmpty() && vCard.getPhotos().get(0).getData() != null) {
                    Photo photo = vCard.getPhotos().get(0);
                    restoreModel.setBitmap(BitmapFactory.decodeByteArray(photo.getData(), 0, photo.getData().length));
                }
                restore_list.add(restoreModel);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The adapter is set outside the try, so a read error still shows an empty or partial list
        // instead of no adapter.
        rvRestore.setAdapter(new RestoreAdapter(this, restore_list));
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            onBackPressed();
        } else if (v == llRestore) {
            // getUriForFile throws if the file lies outside the paths configured for this provider
            // authority.
            Uri uri = FileProvider.getUriForFile(this,
                    "com.cydanix.example.king.contactbackup.provider", Share.path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "text/x-vcard");
            // The grant lets the app that handles the view intent read the content URI, which it
            // could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }
}
