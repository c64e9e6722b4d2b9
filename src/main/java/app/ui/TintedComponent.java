package app.ui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import app.core.Theme;
import app.core.ViewStyler;

import org.json.JSONObject;

public class TintedComponent extends CompoundButtonComponent {
    public TintedComponent(Context context, JSONObject object) {
        super(context, object);
    }

    /**
     * Returns the theme's "color" entry, or null when there is no theme object or it has no
     * "color".
     */
    private String getColor() {
        JSONObject theme = getTheme();
        String retval = null;

        if (theme != null) {
            retval = theme.optString("color", null);
        }

        return retval;
    }

    @Override
    public void applyTheme(View view, Theme theme) {
        super.applyTheme(view, theme);
        ViewStyler styler = new ViewStyler(view.getContext(), theme, null);

        // The view must be a SwitchCompat or the cast throws; tintSwitch gets a null color when the theme
        // gives none.
        styler.tintSwitch((SwitchCompat) view, getColor());
    }
}
