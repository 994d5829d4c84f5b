/*
 * Drives the backup screens under Robolectric. Each test launches through the splash into
 * MainActivity and makes backups with the main screen's backup button. It then checks the My
 * Backups list, delete-all, the saved-backup screen's share and restore actions, and the more-apps
 * links. Files are counted or written straight in dir, and expected dates come from the
 * LAST_BACKUP preference instead of being built by the test.
 */
package com.cydanix.example.king.contactbackup;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cydanix.example.king.contactbackup.share.Share;
import com.cydanix.example.king.contactbackup.share.SharedPrefs;
import com.cydanix.example.king.contactbackup.util.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupsTest {

    private File dir;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This is the folder the tests count backup files in and write a hand-made file to.
        dir = new File(Environment.getExternalStorageDirectory(), "ContactsBackup/BackupFile");
        Phone.setUp();
        // MainActivity is reached by launching the splash and following the activity it starts, as
        // a real launch would.
        main = Phone.next(Robolectric.buildActivity(SplashHomeActivity.class).setup().get(), MainActivity.class);
    }

    /** Backs up the stand-in's contacts with the app's own backup, then waits for the next second: a backup's name is its time. */
    private void backup() throws InterruptedException {
        main.findViewById(R.id.ivBackup).performClick();
        // The test waits here so work started by the click finishes before the loop below starts.
        Phone.idle();
        long second = System.currentTimeMillis() / 1000;
        // The loop polls every 20 ms until the whole second changes. A backup at 1000.4 s sleeps
        // about 30 times, until the clock reads second 1001.
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(20);
        }
    }


    private BackupActivity myBackups() {
        main.findViewById(R.id.llMyBackup).performClick();
        BackupActivity backups = Phone.next(main, BackupActivity.class);
        // The test waits again after the screen opens so the backup list has loaded before callers
        // read it.
        Phone.idle();
        return backups;
    }

    private BackupSavedActivity openNewest() {
        BackupActivity backups = myBackups();
        // Row 0 is the newest backup, as the first test shows.
        Phone.row((RecyclerView) backups.findViewById(R.id.rvBackup), 0).performClick();
        return Phone.next(backups, BackupSavedActivity.class);
    }

    @Test
    public void myBackupsListsNewestFirstWithEachFilesCountAndNames() throws Exception {
        Phone.addContact(1, "Ann Lee", "555-0100");
        backup();
        Phone.addContact(2, "Bob Stone", "555-0111");
        backup();
        Phone.addContact(3, "Cy Hill", "555-0122");
        backup();

        RecyclerView list = myBackups().findViewById(R.id.rvBackup);

        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals((3 - i) + " Contacts", Phone.text(Phone.row(list, i), R.id.tvCount));
        }
        // Names are joined with ", " and the text ends with one trailing space.
        assertEquals("Ann Lee, Bob Stone, Cy Hill ", Phone.text(Phone.row(list, 0), R.id.tvName));
        // The newest row's date equals LAST_BACKUP, so a backup stores its file's date text in
        // that preference.
        assertEquals(SharedPrefs.getString(app, SharedPrefs.LAST_BACKUP), Phone.text(Phone.row(list, 0), R.id.tvDate));
    }

    @Test
    public void myBackupsWithNoneShowsTheEmptyTextAndADisabledDelete() throws Exception {
        BackupActivity backups = myBackups();

        assertEquals(View.VISIBLE, backups.findViewById(R.id.tvEmpty).getVisibility());
        ImageView delete = backups.findViewById(R.id.ivDelete);
        assertFalse(delete.isEnabled());
        assertEquals(0.5f, delete.getAlpha(), 0f);
    }

    @Test
    public void deleteAsksFirstThenRemovesEveryBackup() throws Exception {
        Phone.addContact(1, "Ann Lee", "555-0100");
        backup();
        backup();
        BackupActivity backups = myBackups();

        backups.findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        // The negative answer leaves both files in place.
        assertEquals(2, dir.list().length);

        backups.findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();

        // The positive answer removes every file, shows the empty state, disables delete and
        // clears LAST_BACKUP.
        assertEquals(0, dir.list().length);
        assertEquals(View.VISIBLE, backups.findViewById(R.id.tvEmpty).getVisibility());
        assertFalse(backups.findViewById(R.id.ivDelete).isEnabled());
        assertEquals("", SharedPrefs.getString(app, SharedPrefs.LAST_BACKUP));
    }

    @Test
    public void aBackupOpensWithItsCountAndDateAndShares() throws Exception {
        Phone.addContact(1, "Ann Lee", "555-0100");
        Phone.addContact(2, "Bob Stone", "555-0111");
        backup();

        BackupSavedActivity saved = openNewest();

        assertEquals("2 Contacts", Phone.text(saved.getWindow().getDecorView(), R.id.tvCount));
        String date = SharedPrefs.getString(app, SharedPrefs.LAST_BACKUP);
        assertEquals(date, Phone.text(saved.getWindow().getDecorView(), R.id.tvDateTime));

        saved.findViewById(R.id.llShare).performClick();
        Intent chooser = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Uri.encode escapes the file name's spaces and colons, for example a space as %20 and a
        // colon as %3A, under the provider's backups path.
        assertEquals(Uri.parse("content://com.cydanix.example.king.contactbackup.provider/backups/" + Uri.encode(date + ".vcf")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void restoreListsTheBackupsContactsAndHandsTheFileToTheImporter() throws Exception {
        Phone.addContact(1, "Ann Lee", "555-0100");
        backup();

        BackupSavedActivity saved = openNewest();
        saved.findViewById(R.id.llRestore).performClick();
        RestoreActivity restore = Phone.next(saved, RestoreActivity.class);

        View row = Phone.row((RecyclerView) restore.findViewById(R.id.rvRestore), 0);
        assertEquals("Ann Lee", Phone.text(row, R.id.tvName));
        assertEquals("555-0100", Phone.text(row, R.id.tvNumber));
        // The image check expects the R.drawable.image resource, not a decoded bitmap.
        assertEquals(R.drawable.image, shadowOf(((ImageView) row.findViewById(R.id.cvImage)).getDrawable()).getCreatedFromResId());

        restore.findViewById(R.id.llRestore).performClick();
        Intent view = shadowOf(restore).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/x-vcard", view.getType());
        assertEquals("content", view.getData().getScheme());
        // The read-grant flag must be set so the importer can open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void moreOpensTheStoreLinksInTurnAndWraps() throws Exception {
        Phone.addContact(1, "Ann Lee", "555-0100");
        backup();
        BackupSavedActivity saved = openNewest();
        // The user fields are set by hand because the details screen is built directly instead of
        // opened from a list row.
        Share.user_name = "Ann Lee";
        Share.user_number = "555-0100";
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class).setup().get();
        String[] links = app.getResources().getStringArray(R.array.more_apps);

        saved.findViewById(R.id.ivMore).performClick();
        assertEquals(links[0], shadowOf(saved).getNextStartedActivity().getDataString());
        details.findViewById(R.id.ivMore).performClick();
        assertEquals(links[1], shadowOf(details).getNextStartedActivity().getDataString());
        saved.findViewById(R.id.ivMore).performClick();
        assertEquals(links[0], shadowOf(saved).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreWithOneStoreLinkOpensItEachTime() {
        GlobalData.more_apps_data.remove(1);
        Share.user_name = "Ann Lee";
        Share.user_number = "555-0100";
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class).setup().get();

        // With one link left, each of the two taps opens that same link.
        for (int i = 0; i < 2; i++) {
            details.findViewById(R.id.ivMore).performClick();
            assertEquals(app.getResources().getStringArray(R.array.more_apps)[0],
                    shadowOf(details).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void namesAreGatheredOncePerTelephoneAndTheCountIsCardsPerFile() throws Exception {
        // The folder is created by hand because no backup has made it in this test.
        dir.mkdirs();
        FileWriter writer = new FileWriter(new File(dir, "01:00:00 01-01-2026.vcf"));
        writer.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann\r\nTEL:1\r\nTEL:2\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Nobody\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob\r\nTEL:3\r\nEND:VCARD\r\n");
        writer.close();

        View row = Phone.row((RecyclerView) myBackups().findViewById(R.id.rvBackup), 0);

        assertEquals("3 Contacts", Phone.text(row, R.id.tvCount));
        assertEquals("Ann, Ann, Bob ", Phone.text(row, R.id.tvName));
    }
}
