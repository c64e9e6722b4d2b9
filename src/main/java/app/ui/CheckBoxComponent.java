/*
 * Styles a checkbox's button tint from the cell's theme object. The unchecked state uses the
 * "color" key (default "checkbox") at partial alpha, and the checked state uses "checkedcolor"
 * (default "checkboxChecked") fully opaque. A spec key counts only if the Theme has that color;
 * otherwise the default key is looked up.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.widget.CompoundButtonCompat;

import androidx.core.graphics.ColorUtils;

import app.core.Theme;

import org.json.JSONObject;

public class CheckBoxComponent extends CompoundButtonComponent {
    public CheckBoxComponent(Context context, JSONObject object) {
        super(context, object);
    }

    private int resolveCheckedColor(Theme theme) {
        JSONObject themeSpec = getTheme();
        if (themeSpec != null) {
            String checkedColorKey = themeSpec.optString("checkedcolor", null);
            if (checkedColorKey != null && theme.hasColor(checkedColorKey)) {
                return theme.getColor(checkedColorKey);
            }
        }

        return theme.getColor("checkboxChecked");
    }

    private int resolveColor(Theme theme) {
        JSONObject themeSpec = getTheme();
        if (themeSpec != null) {
            String colorKey = themeSpec.optString("color", null);
            if (colorKey != null && theme.hasColor(colorKey)) {
                return theme.getColor(colorKey);
            }
        }

        return theme.getColor("checkbox");
    }

    @Override
    public void applyTheme(View view, Theme theme) {
        super.applyTheme(view, theme);
        // The negated state_checked attribute matches the unchecked state. The colors below pair
        // with these state sets by index, so both arrays must keep the same order.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        // An alpha of 138 out of 255 is about 54% opacity for the unchecked tint. The checked tint
        // is forced to 255, whatever alpha the theme color had.
        int[] colors = new int[]{
                ColorUtils.setAlphaComponent(resolveColor(theme), 138),
                ColorUtils.setAlphaComponent(resolveCheckedColor(theme), 255),
        };

        CompoundButtonCompat.setButtonTintList((CompoundButton) view, new ColorStateList(states, colors));
    }
}
