/*
 * Static holder of menu resource ids, each field read from the generated R under a fixed name. It
 * has no state and no methods.
 */
package app.core;

import se.lanteno.taltetro.R;

/**
 * Options menus, taken from the generated R.
 */
public abstract class MenuIds {
    public static final int calendar = R.menu.calendar;
    public static final int roomBooking = R.menu.room_booking;
    public static final int search = R.menu.search;
    public static final int share = R.menu.share;
    public static final int textSizeMenu = R.menu.text_size_menu;
    public static final int web = R.menu.web;
}
