/*
 * Runs at launch and shows no layout of its own. It seeds the database from the bundled asset when
 * none exists and rebuilds the shared more-apps list from a string array resource. Then it opens
 * MainActivity and finishes itself.
 */
package com.cydanix.example.king.contactbackup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cydanix.example.king.contactbackup.Database.ImportDatabase;
import com.cydanix.example.king.contactbackup.model.MoreAppsModel;
import com.cydanix.example.king.contactbackup.util.GlobalData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SplashHomeActivity extends AppCompatActivity {

    /**
     * Opened just before copyDataBase is called. The stream reaches the copier through this static
     * field instead of as an argument.
     */
    public static InputStream databaseInputStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundled favourites database is copied on the first run only.
        File database = getDatabasePath("contacts.sql");
        if (!database.exists()) {
            // On a first run the databases directory may not exist yet, and the copy needs its
            // parent folder.
            database.getParentFile().mkdirs();
            try {
                databaseInputStream = getAssets().open("contacts.sql");
                ImportDatabase.copyDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Clearing first keeps a second launch in the same process from doubling the links.
        GlobalData.more_apps_data.clear();
        for (String link : getResources().getStringArray(R.array.more_apps)) {
            MoreAppsModel model = new MoreAppsModel();
            model.app_link = link;
            GlobalData.more_apps_data.add(model);
        }
        // True only when the resource array gave at least one link.
        GlobalData.is_button_click = !GlobalData.more_apps_data.isEmpty();

        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
