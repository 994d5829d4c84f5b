/*
 * Drives MainActivity under Robolectric against the in-memory contacts and call-log provider that
 * Phone.setUp registers. It checks what the backup, auto-backup alarm, recent calls, contacts,
 * keypad and permission paths write, show and start. Each test fills the provider before starting
 * the activity through start. Phone.idle then runs the main looper's delayed steps and AsyncTask
 * results so assertions see the finished work. The controller field keeps the last started
 * activity for tearDown, and backups and onlyBackup read the vCard files a backup leaves in
 * external storage.
 */
package com.cydanix.example.king.contactbackup;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import com.cydanix.example.king.contactbackup.share.AlarmBroadcastReceiver;
import com.cydanix.example.king.contactbackup.share.SharedPrefs;
import com.suke.widget.SwitchButton;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    /**
     * Reassigned by every start call, so it always holds the latest activity; tearDown takes down
     * only that one.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants the permissions, registers the provider for both authorities and clears static
        // state and support-library singletons that would otherwise carry over from earlier tests.
        Phone.setUp();
    }

    @After
    public void tearDown() {
        // Null when a test, such as the alarm one, never starts the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start(Intent intent) {
        // Robolectric's setup() runs create, start, post-create, resume and visible in order, so
        // the activity is fully shown when this returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idle before returning so that work the activity posts while starting has run before the
        // test looks.
        Phone.idle();
        return controller.get();
    }

    private MainActivity start() {
        return start(new Intent(app, MainActivity.class));
    }

    private static File[] backups() {
        // listFiles gives null when the folder is absent, as before any backup, or when the path
        // is a plain file; the empty array lets callers count zero instead.
        File[] files = new File(Environment.getExternalStorageDirectory(), "ContactsBackup/BackupFile").listFiles();
        return files == null ? new File[0] : files;
    }

    private static List<VCard> onlyBackup() throws IOException {
        // Fails unless exactly one backup file exists, so a test expecting a backup also proves no
        // second file was written.
        assertEquals(1, backups().length);
        return Ezvcard.parse(backups()[0]).all();
    }

    private static MainActivity backUp(MainActivity main) {
        // The idle lets the backup's AsyncTask result and any delayed steps finish before the
        // caller checks files or toasts.
        main.findViewById(R.id.ivBackup).performClick();
        Phone.idle();
        return main;
    }

    @Test
    public void backupWritesOneVCardPerPhoneRow() throws IOException {
        Phone.addContact(1, "Ann Lee", "555-0100");
        Phone.addContact(2, "Bob Stone", "555-0111");
        MainActivity main = backUp(start());

        List<VCard> cards = onlyBackup();
        // Two phone rows with one number each give two cards, in insertion order.
        assertEquals(2, cards.size());
        assertEquals("Ann Lee", cards.get(0).getFormattedName().getValue());
        assertEquals("555-0111", cards.get(1).getTelephoneNumbers().get(0).getText());
        assertEquals("Backup successfully save", ShadowToast.getTextOfLatestToast());
        String last = SharedPrefs.getString(app, SharedPrefs.LAST_BACKUP);
        // The file name is the LAST_BACKUP preference plus .vcf, and tvLastBackup ends with that
        // same value, so all three stay in step.
        assertEquals(last + ".vcf", backups()[0].getName());
        assertTrue(Phone.text(main.getWindow().getDecorView(), R.id.tvLastBackup).endsWith("Last backup : " + last));
    }

    @Test
    public void backupOfARowWithNoVCardTriesAgainThenSaysSo() throws IOException {
        Phone.addContact(1, "Ann Lee", "555-0100");
        // This row has no contact id or LOOKUP_KEY, and the provider matches vCards by lookup key,
        // so no vCard can be read for it.
        ContentValues noLookup = new ContentValues();
        noLookup.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Cy Hill");
        noLookup.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "555-0122");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, noLookup);
        MainActivity main = start();

        main.findViewById(R.id.ivBackup).performClick();
        // task by task, as a backup that never ends would not let the looper go idle
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        // The progress dialog is closed despite the failure, and the good contact still lands in
        // the only file.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Some contacts could not be backed up", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann Lee", onlyBackup().get(0).getFormattedName().getValue());
    }

    @Test
    public void backupWithNoFileToWriteStopsAndSaysSo() throws IOException {
        Phone.addContact(1, "Ann Lee", "555-0100");
        File folder = new File(Environment.getExternalStorageDirectory(), "ContactsBackup");
        folder.mkdirs();
        // a file stands where the backup folder goes
        new File(folder, "BackupFile").createNewFile();

        // A plain file holds the BackupFile name, so the backup cannot create its file inside that
        // path.
        backUp(start());

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Backup file could not be created", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupWithNoContactsLeavesNoFile() {
        backUp(start());

        assertEquals("No Contacts in Your Phone", ShadowToast.getTextOfLatestToast());
        // With no contacts nothing is written, so backups() finds zero files.
        assertEquals(0, backups().length);
    }

    @Test
    public void backupRequestsFromBroadcastAndFromConfirmStart() throws IOException {
        Phone.addContact(1, "Ann Lee", "555-0100");
        start();
        // The local broadcast action my_backups triggers a backup while the activity is live.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("my_backups"));
        Phone.idle();
        assertEquals(1, onlyBackup().size());
        // The first activity is torn down and its file deleted, so the second start is fresh and
        // onlyBackup's one-file check covers only the second backup.
        controller.pause().stop().destroy();
        backups()[0].delete();

        // The extra under the empty key with value confirm_request makes a newly started activity
        // back up on its own; the alarm test below shows the receiver sends the same extra.
        start(new Intent(app, MainActivity.class).putExtra("", "confirm_request"));

        assertEquals(1, onlyBackup().size());
    }

    @Test
    public void autoBackupSwitchSetsAndCancelsTheDailyAlarm() throws IOException {
        Phone.addContact(1, "Ann Lee", "555-0100");
        MainActivity main = start();
        SwitchButton autoBackup = main.findViewById(R.id.sbAutoBackup);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // After the first toggle the preference is true and one daily repeating alarm is set.
        autoBackup.toggle();
        Phone.idle();

        assertTrue(SharedPrefs.getBoolean(app, SharedPrefs.AUTO_BACKUP));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Calendar.HOUR is the 12-hour field, so 3 passes for both 3:30 AM and 3:30 PM.
        assertEquals(3, at.get(Calendar.HOUR));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing delivers the saved broadcast to AlarmBroadcastReceiver; with the activity live,
        // one backup file results.
        alarms.fireAlarm(alarm);
        Phone.idle();
        assertEquals(1, onlyBackup().size());

        // The second toggle clears the preference and cancels the alarm, leaving none scheduled.
        autoBackup.toggle();
        Phone.idle();
        assertFalse(SharedPrefs.getBoolean(app, SharedPrefs.AUTO_BACKUP));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmWithNoMainScreenStartsItWithTheConfirmRequest() {
        // No activity has been started in this test, so the receiver starts MainActivity itself.
        new AlarmBroadcastReceiver().onReceive(app, new Intent());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("confirm_request", started.getStringExtra(""));
        // The start comes from the application context, not an activity, which is why NEW_TASK
        // must be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void recentTabListsTheCallLogNewestFirstAndCalls() {
        Phone.addContact(1, "Ann Lee", "555-0100");
        // The call dated 2000 ms is later than the one at 1000 ms, so it must come first in the
        // list.
        Phone.addCall("555-0100", CallLog.Calls.OUTGOING_TYPE, 1000L, 30);
        Phone.addCall("555-0199", CallLog.Calls.INCOMING_TYPE, 2000L, 61);
        MainActivity main = start();

        main.findViewById(R.id.llRecent).performClick();
        Phone.idle();

        RecyclerView list = main.findViewById(R.id.rvRecent);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = Phone.row(list, 0);
        assertEquals("555-0199", Phone.text(first, R.id.tvNumber));
        // 61 seconds shows as 1m 1s.
        assertEquals("1m 1s", Phone.text(first, R.id.tvTime));
        // 555-0100 belongs to a stored contact, so its row shows the name in place of the number.
        assertEquals("Ann Lee", Phone.text(Phone.row(list, 1), R.id.tvNumber));
        assertEquals("Recent", Phone.text(main.getWindow().getDecorView(), R.id.tv_title));

        // With CALL_PHONE granted, a row click starts ACTION_CALL with a tel: URI.
        first.performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0199", call.getDataString());

        // Once CALL_PHONE is denied, the same click starts nothing.
        shadowOf(app).denyPermissions(android.Manifest.permission.CALL_PHONE);
        first.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void recentTabShowsTheEmptyTextWithNoCalls() {
        MainActivity main = start();

        main.findViewById(R.id.llRecent).performClick();
        Phone.idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmptyRecent).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rvRecent).getVisibility());
    }

    @Test
    public void callTypesAreLabelledAndDurationsDropWholeHours() {
        // 3725 s is 1 h 2 min 5 s and 7200 s is exactly 2 h; dropping whole hours gives 2m 5s and
        // 0m 0s.
        Phone.addCall("1", CallLog.Calls.INCOMING_TYPE, 1000L, 3725);
        Phone.addCall("2", CallLog.Calls.OUTGOING_TYPE, 1000L, 7200);
        Phone.addCall("3", CallLog.Calls.MISSED_TYPE, 1000L, 59);
        Phone.addCall("4", CallLog.Calls.VOICEMAIL_TYPE, 1000L, 0);
        MainActivity main = start();

        main.findViewById(R.id.llRecent).performClick();
        Phone.idle();

        RecyclerView list = main.findViewById(R.id.rvRecent);
        String[] types = new String[4];
        String[] times = new String[4];
        for (int i = 0; i < 4; i++) {
            types[i] = Phone.text(Phone.row(list, i), R.id.tvType);
            times[i] = Phone.text(Phone.row(list, i), R.id.tvTime);
        }
        // All four dates are equal and the expected order is the reverse of insertion; the
        // voicemail type has no label and shows empty.
        assertArrayEquals(new String[]{"", "Missed", "Outgoing", "Incoming"}, types);
        assertArrayEquals(new String[]{"0m 0s", "0m 59s", "0m 0s", "2m 5s"}, times);
    }

    @Test
    public void aRecycledIncomingRowShowsAnOutgoingCallWithoutTheIncomingIcon() {
        for (int i = 0; i < 5; i++) {
            Phone.addCall("555-010" + i, CallLog.Calls.OUTGOING_TYPE, 1000L, 30);
        }
        Phone.addCall("555-0199", CallLog.Calls.INCOMING_TYPE, 2000L, 30);
        MainActivity main = start();
        main.findViewById(R.id.llRecent).performClick();
        Phone.idle();
        RecyclerView list = main.findViewById(R.id.rvRecent);
        int height = Phone.row(list, 0).getHeight();
        // Row 0 is the newest call, the incoming one, so its incoming icon is visible.
        assertEquals(View.VISIBLE, Phone.row(list, 0).findViewById(R.id.ivType1).getVisibility());

        // one row high, so each step scrolls a row away and the list binds its view to a later call
        list.layout(0, 0, 480, height);
        // Positions 1 to 5 hold outgoing calls; a recycled holder that last showed the incoming
        // row must have hidden the icon again.
        for (int i = 1; i < 6; i++) {
            list.scrollBy(0, height);
            assertEquals(View.GONE, list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivType1).getVisibility());
        }
    }

    @Test
    public void contactsTabListsByNameAndSearchFilters() {
        Phone.addContact(1, "Bob Stone", "555-0111");
        Phone.addContact(2, "Ann Lee", "555-0100");
        MainActivity main = start();

        main.findViewById(R.id.llContact).performClick();
        Phone.idle();

        RecyclerView list = main.findViewById(R.id.rvContact);
        // The title counts all contacts.
        assertEquals("Contacts(2)", Phone.text(main.getWindow().getDecorView(), R.id.tv_title));
        // Bob was added first, yet Ann comes first, so rows are ordered by name.
        assertEquals("Ann Lee", Phone.text(Phone.row(list, 0), R.id.tvName));
        assertEquals("555-0111", Phone.text(Phone.row(list, 1), R.id.tvNumber));

        SearchView search = main.findViewById(R.id.searchView);
        // Filtering applies as the query changes, without submitting; lower-case bob matches Bob
        // Stone.
        search.setQuery("bob", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob Stone", Phone.text(Phone.row(list, 0), R.id.tvName));
        // 5550100 matches 555-0100, so the search finds numbers even without their separators.
        search.setQuery("5550100", false);
        assertEquals("Ann Lee", Phone.text(Phone.row(list, 0), R.id.tvName));
        search.setQuery("zed", false);
        // With no match, the empty text replaces the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void contactsTabShowsTheEmptyTextWithNoContacts() {
        MainActivity main = start();

        main.findViewById(R.id.llContact).performClick();
        Phone.idle();

        assertEquals("Contacts(0)", Phone.text(main.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void keypadDialsAndNewContactReloadsTheContactsTab() {
        MainActivity main = start();

        main.findViewById(R.id.ll_Keypad).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.ll_New).performClick();
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());

        // A contact added while paused appears after resume, with the contacts view shown and the
        // backup view hidden.
        controller.pause();
        Phone.addContact(1, "Ann Lee", "555-0100");
        controller.resume();
        Phone.idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.llContactsView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llBackupView).getVisibility());
        assertEquals("Ann Lee", Phone.text(Phone.row((RecyclerView) main.findViewById(R.id.rvContact), 0), R.id.tvName));
    }

    @Test
    public void missingPermissionsAreAskedForAndDenyingTheFirstCloses() {
        // All six are denied and then CALL_PHONE is granted again, so the activity asks for the
        // other five.
        shadowOf(app).denyPermissions(Phone.PERMISSIONS);
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        MainActivity main = start();

        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(5, asked.length);
        assertFalse(java.util.Arrays.asList(asked).contains(android.Manifest.permission.CALL_PHONE));

        // Only the first result decides: a granted first entry keeps the activity open even with
        // the rest denied, while a denied first entry finishes it.
        main.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        assertFalse(main.isFinishing());
        main.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
    }

    @Test
    public void contactWithTwoNumbersIsExportedOncePerNumber() throws IOException {
        Phone.addContact(1, "Ann Lee", "555-0100");
        // Same contact id and lookup key, so the provider puts both numbers into the vCard read
        // for each of the two phone rows.
        Phone.addContact(1, "Ann Lee", "555-0101");
        backUp(start());

        List<VCard> cards = onlyBackup();
        assertEquals(2, cards.size());
        for (VCard card : cards) {
            assertEquals(2, card.getTelephoneNumbers().size());
        }
    }
}
