/*
 * Static fields live as long as the process. A value set by one screen stays until another screen
 * overwrites it or the process ends, and nothing here resets it.
 */
package com.cydanix.example.king.contactbackup.share;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Values the screens hand each other between starts.
 */
public class Share {

    public static boolean CONTACT_EMPTY_OR_NOT = false;

    public static int count;
    public static String date_time;
    public static File path;

    public static String user_name, user_number;
    public static Bitmap user_image;
    public static int user_position, fev_position;
    public static boolean fev_activity = false;
}
