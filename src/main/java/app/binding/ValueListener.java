/*
 * Callback that receives a value, as a string, each time it changes.
 */
package app.binding;

public interface ValueListener {

    void onValueChanged(String value);
}
