/*
 * Builds the four user guide topics in page order, each with an id, a title resource and a
 * description text read from the Context at construction; the list index is the page position
 * UserGuideDialog uses.
 */
package com.obmeren.obd.gpobdscanner.menu.model;

import android.content.Context;
import android.text.TextUtils;

import com.obmeren.obd.development.R;

import java.util.ArrayList;

public class UserGuideMenuItems extends ArrayList<MenuItem> {

    public UserGuideMenuItems(Context context){
        // The intro description joins two string resources with TextUtils.concat, which keeps any
        // styling spans they carry.
        add(new MenuItem(R.id.user_guide_menu_intro, R.string.user_guide_menu_intro, TextUtils.concat(context.getText(R.string.user_guide_menu_intro_description_1), context.getText(R.string.user_guide_menu_intro_description_2))));
        add(new MenuItem(R.id.user_guide_menu_about_obd_standard, R.string.user_guide_menu_about_obd_standard, context.getText(R.string.user_guide_menu_about_obd_standard_description)));
        add(new MenuItem(R.id.user_guide_menu_connection_issue, R.string.user_guide_menu_connection_issue, context.getText(R.string.user_guide_menu_connection_issue_description)));
        add(new MenuItem(R.id.user_guide_menu_clear_codes_issue, R.string.user_guide_menu_clear_codes_issue, context.getText(R.string.user_guide_menu_clear_codes_issue_description)));
    }
}
