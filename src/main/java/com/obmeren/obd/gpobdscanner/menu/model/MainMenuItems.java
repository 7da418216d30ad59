/*
 * Holds the six main menu rows in display order, each pairing an id that DialogFactory switches on
 * with a title string resource.
 */
package com.obmeren.obd.gpobdscanner.menu.model;

import com.obmeren.obd.development.R;

import java.util.ArrayList;

public class MainMenuItems extends ArrayList<MenuItem> {

    /**
     * A new row also needs a case in the main menu click switch, which has no default.
     */
    public MainMenuItems(){
        add(new MenuItem(R.id.main_menu_ecu, R.string.main_menu_ecu));
        add(new MenuItem(R.id.main_menu_full_report, R.string.main_menu_full_report));
        add(new MenuItem(R.id.main_menu_rate_app, R.string.main_menu_rate_app));
        add(new MenuItem(R.id.main_menu_user_guide, R.string.main_menu_user_guide));
        add(new MenuItem(R.id.main_menu_about_app, R.string.main_menu_about_app));
        add(new MenuItem(R.id.main_menu_exit, R.string.main_menu_exit));
    }
}
