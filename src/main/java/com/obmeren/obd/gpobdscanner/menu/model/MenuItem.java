/*
 * Holds fixed menu data. The title is a string resource id that MenuAdapter turns into text. The
 * two-argument constructor leaves the description null for entries that are not guide pages.
 */
package com.obmeren.obd.gpobdscanner.menu.model;

/**
 * A menu entry: its R.id, its title's string resource and, for guide pages, a description.
 */
public class MenuItem {

    private final int id;
    private final int title;
    private final CharSequence description;

    public MenuItem(int id, int title) {
        this(id, title, null);
    }

    public MenuItem(int id, int title, CharSequence description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public int getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }
}
