/*
 * Plain holder for one contact's name, telephone number and photo bitmap. Unset fields stay null,
 * and RestoreModel reuses the photo under the name bitmap.
 */
package com.cydanix.example.king.contactbackup.model;

import android.graphics.Bitmap;

public class ContactModel {

    private String name, number;
    private Bitmap photo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }
}
