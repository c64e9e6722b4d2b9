/*
 * Lets a menu config set, and others read, a view's menu width in pixels.
 */
package app.layout;

public interface MenuHost {
    int getMenuWidth();

    void setMenuWidth(int menuWidth);

}
