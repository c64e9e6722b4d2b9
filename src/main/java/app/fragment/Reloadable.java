/*
 * Single-method contract for objects that can be asked to reload.
 */
package app.fragment;

public interface Reloadable {
    void reload();
}
