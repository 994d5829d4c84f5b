/*
 * Starts the splash screen, takes the activity it asks for and builds MainActivity with that
 * intent, then prints the title, last-backup text and visible tab, and saves a PNG of the screen.
 */
package com.cydanix.example.king.contactbackup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the phone would (README: start command); not part of the test run.
 * Prints what the main screen shows and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample {

    @Test
    public void start() throws Exception {
        Phone.host();
        Phone.addContact(1, "Ann Lee", "555-0100");
        Phone.addContact(2, "Bob Stone", "555-0111");
        Phone.addCall("555-0100", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 65);

        SplashHomeActivity splash = Robolectric.buildActivity(SplashHomeActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash's own intent is passed on, so MainActivity gets whatever extras the splash
        // put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        System.out.println("activity:    " + main.getClass().getSimpleName());
        System.out.println("title:       " + ((TextView) main.findViewById(R.id.tv_title)).getText());
        System.out.println("last backup: " + ((TextView) main.findViewById(R.id.tvLastBackup)).getText());
        // Anything other than the backup or recent view being visible is reported as contacts,
        // without checking the contacts view.
        System.out.println("tab shown:   " + (main.findViewById(R.id.llBackupView).getVisibility() == View.VISIBLE ? "backup"
                : main.findViewById(R.id.llRecentView).getVisibility() == View.VISIBLE ? "recent" : "contacts"));

        View screen = main.getWindow().getDecorView();
        // The decor view's size follows the class's w360dp-h640dp qualifier, and the NATIVE
        // graphics mode lets draw put real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // folder does not exist.
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("picture:     target/start.png");
    }
}
