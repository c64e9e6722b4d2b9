package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.graphics.ColorUtils;

import app.core.Theme;
import app.core.ThemeLoader;

/**
 * A row of tab buttons of which one is checked.
 */
public class TabGroup extends RadioGroup {

    public TabGroup(Context context) {
        super(context);
    }

    /**
     * Colors the buttons from the theme's "title" color, unchecked ones at half opacity. Call after
     * the buttons are added.
     */
    public void refresh() {
        Theme theme = ThemeLoader.getTheme(getContext());
        int color = theme.getColor("title");
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{color, ColorUtils.setAlphaComponent(color, 128)});
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setTextColor(colors);
            }
        }
    }
}
