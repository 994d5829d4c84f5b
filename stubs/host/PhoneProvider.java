// Stand-in for the phone's contacts provider (authority com.android.contacts) and call log (authority call_log),
// which Robolectric does not have: an in-memory SQLite database that tests and the start example register with
// Robolectric.setupContentProvider, once per authority, and fill through insert.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneProvider extends ContentProvider {

    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    /** data1 with the usual separators taken out, compared with the looked-up number's digits. */
    private static final String DIGITS =
            "replace(replace(replace(replace(replace(replace(data1, '-', ''), ' ', ''), '(', ''), ')', ''), '+', ''), '.', '')";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, lookup TEXT,"
                + " display_name TEXT, mimetype TEXT, data1 TEXT, photo_thumb_uri TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        List<String> args = new ArrayList<>();
        String table;
        String where = selection;
        if (path.equals(Arrays.asList("data", "phones"))) {
            table = "(SELECT * FROM data WHERE mimetype = ?)";
            args.add(PHONE);
        } else if (path.equals(Arrays.asList("data")) || path.equals(Arrays.asList("calls"))) {
            table = path.get(0);
        } else if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
            table = "(SELECT contact_id AS _id, display_name, data1 AS number, " + DIGITS
                    + " AS digits FROM data WHERE mimetype = ?)";
            args.add(PHONE);
            // Only the looked-up number's digits are compared, against data1 with - space ( ) +
            // and . removed, so other characters stored in a number prevent a match.
            args.add(path.get(1).replaceAll("[^0-9]", ""));
            where = "digits = ?" + (selection == null ? "" : " AND (" + selection + ")");
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return db.query(table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        values = new ContentValues(values);
        if (path.equals(Arrays.asList("data", "phones"))) {
            values.put(ContactsContract.Data.MIMETYPE, PHONE);
        } else if (!path.equals(Arrays.asList("data")) && !path.equals(Arrays.asList("calls"))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(path.get(0), null, values));
    }

    /**
     * Contacts.CONTENT_VCARD_URI/lookup: one vCard with the contact's name and each of its numbers.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3 || !path.get(1).equals("as_vcard")) {
            throw new FileNotFoundException(uri.toString());
        }
        StringBuilder tel = new StringBuilder();
        String name = null;
        Cursor cursor = db.query("data", new String[]{"display_name", "data1"}, "lookup = ? AND mimetype = ?",
                new String[]{path.get(2), PHONE}, null, null, "_id");
        while (cursor.moveToNext()) {
            name = cursor.getString(0);
            tel.append("TEL;TYPE=CELL:").append(cursor.getString(1)).append("\r\n");
        }
        cursor.close();
        if (name == null) {
            throw new FileNotFoundException(uri.toString());
        }
        byte[] vcard = ("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + name + "\r\nN:;" + name + ";;;\r\n" + tel
                + "END:VCARD\r\n").getBytes();
        try {
            File file = File.createTempFile("vcard", ".vcf", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(vcard);
            out.close();
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                    0, vcard.length);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets null here, whereas the phone's contacts provider answers with the URI's
        // MIME type.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed and 0 rows are reported, whereas the phone's provider deletes the
        // matched rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Likewise no row changes here, unlike the phone's provider.
        return 0;
    }
}
