/*
 * Wraps one private preferences file behind static getters and setters keyed by the three public
 * names. Missing keys read as 0, an empty string or false. Writes use apply, which changes the
 * in-memory copy at once and saves to disk in the background, so a read right after a save sees
 * the new value.
 */
package com.cydanix.example.king.contactbackup.share;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    public static final String COUNT = "count";
    public static final String LAST_BACKUP = "last_backup";
    public static final String AUTO_BACKUP = "auto_backup";

    private static final String PREFS_NAME = "contact_backup_prefs";

    /**
     * Every accessor fetches the same named file from the given context.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        return get(context).getInt(key, 0);
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return get(context).getBoolean(key, false);
    }

    public static void save(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static void save(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void savePref(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
