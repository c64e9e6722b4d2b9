package app.input;

import android.widget.EditText;

/**
 * Helpers for input fields.
 */
public abstract class InputUtils {

    /**
     * A field that is not editable takes no focus, typing or long press; its text stays shown.
     */
    public static void setEditable(EditText editText, boolean editable) {
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
        editText.setLongClickable(editable);
    }
}
