/*
 * Holds one store link read from the more_apps string array.
 */
package com.cydanix.example.king.contactbackup.model;

public class MoreAppsModel {

    public String app_link;
}
