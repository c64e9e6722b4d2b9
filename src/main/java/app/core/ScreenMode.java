/*
 * Lists the display modes a screen can take, including an UNKNOWN value.
 */
package app.core;

public enum ScreenMode {
    MASTER, DETAIL, FULLSCREEN, DIALOG, CONTAINED, DEFAULT, DRAWER, UNKNOWN, ;
}
