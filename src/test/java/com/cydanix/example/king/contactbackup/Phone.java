package com.cydanix.example.king.contactbackup;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydanix.example.king.contactbackup.share.Share;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executor;

import host.PhoneProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start example: the app's permissions, and the phone's contacts and call log
 * from the stand-in provider.
 */
public class Phone {

    /**
     * Tests and the start example grant all six; permission tests deny them and grant some back.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE};

    /** The host's part: the app's permissions granted, and the stand-in's contacts and call log in place. */
    public static void host() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Robolectric makes a separate provider instance per registration, so contacts and call
        // log each get their own in-memory database.
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
    }

    /** The host's part, and a fresh start for each test. */
    public static void setUp() {
        host();
        // AsyncTasks run in place; their onPostExecute still waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // the app's screens share static state, which outlives one test
        MainActivity.contact_list.clear();
        FavoriteActivity.contact_list.clear();
        FavoriteActivity.activity = null;
        Share.fev_activity = false;
        // Robolectric does not reset the support library's singletons: the broadcast manager would keep earlier tests'
        // receivers, and FileProvider the roots of earlier tests' external storage
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            // With the field null, the next getInstance builds a new manager with no receivers.
            instance.set(null, null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main looper has due in the next few seconds: the app's delayed steps and AsyncTask results. */
    public static void idle() {
        // This advances the clock 3 seconds; work posted with a longer delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The laid-out row view at a position of a list. */
    public static View row(RecyclerView list, int position) {
        // A RecyclerView only creates row views on layout. The 2000-pixel height gives every row
        // in these tests a view; a position left unlaid gives null and fails here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Starts the activity that another one asked for, as the phone would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void addContact(long contactId, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId);
        // The lookup key comes from the contact id, so rows sharing an id share one vCard.
        values.put(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, "lookup" + contactId);
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    public static void addCall(String number, int type, long date, long duration) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        resolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
