/*
 * Callback interface that reports a selected item by tag and key.
 */
package app.ui2;

public interface ItemListener {

    void onItemSelected(String tag, String key);
}
