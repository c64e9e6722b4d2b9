/*
 * Base styling for compound buttons. After LayoutConfig's own theming, it sets the view's font and
 * text color from keys in the cell's theme object, defaulting to "tableText".
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import app.cells.LayoutConfig;

import app.core.Theme;

import org.json.JSONObject;

public abstract class CompoundButtonComponent extends LayoutConfig {
    public CompoundButtonComponent(Context context, JSONObject object) {
        super(context, object);
    }

    /**
     * Tries "font", then "key", then "tableText"; with no theme object the result is "tableText".
     * For example, {"key":"title"} gives "title".
     */
    protected String getFontKey() {
        JSONObject theme = getTheme();
        String retval = "tableText";

        if (theme != null) {
            retval = theme.optString("font", null);

            if (retval == null) {
                retval = theme.optString("key", "tableText");
            }
        }

        return retval;
    }

    /**
     * Same fallback chain as getFontKey, but reads "color" first.
     */
    protected String getColorKey() {
        JSONObject theme = getTheme();
        String retval = "tableText";

        if (theme != null) {
            retval = theme.optString("color", null);

            if (retval == null) {
                retval = theme.optString("key", "tableText");
            }
        }

        return retval;
    }

    @Override
    public void applyTheme(View view, Theme theme) {
        super.applyTheme(view, theme);
        // Throws ClassCastException if the view is not a CompoundButton.
        CompoundButton textView = (CompoundButton)view;

        theme.applyFont(textView, getFontKey());
        textView.setTextColor(theme.getColor(getColorKey()));
    }
}
