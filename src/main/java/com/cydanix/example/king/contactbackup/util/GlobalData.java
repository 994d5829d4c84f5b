/*
 * Holds the more-apps links filled at launch, and a flag set when at least one link exists.
 */
package com.cydanix.example.king.contactbackup.util;

import com.cydanix.example.king.contactbackup.model.MoreAppsModel;

import java.util.ArrayList;

public class GlobalData {

    public static ArrayList<MoreAppsModel> more_apps_data = new ArrayList<>();
    public static boolean is_button_click = false;
}
