package com.cydanix.example.king.contactbackup.model;

import android.graphics.Bitmap;

/**
 * A contact read from a backup file; its photo goes by the name bitmap.
 */
public class RestoreModel extends ContactModel {

    /**
     * Reads and writes the same field as getPhoto and setPhoto.
     */
    public Bitmap getBitmap() {
        return getPhoto();
    }

    public void setBitmap(Bitmap bitmap) {
        setPhoto(bitmap);
    }
}
