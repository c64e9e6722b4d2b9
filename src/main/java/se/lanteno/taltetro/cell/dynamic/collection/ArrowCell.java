/*
 * Applies a JSON layout configuration to an ArrowSpinner, then colors its arrow from the theme's
 * dropdownarrow entry, with black as the fallback.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import app.cells.LayoutConfig;
import app.core.Theme;

import org.json.JSONObject;

public final class ArrowCell extends LayoutConfig {

    public ArrowCell(Context context, JSONObject config) {
        super(context, config);
    }

    @Override
    public void apply(View container, ViewGroup.LayoutParams params, Theme themeInstance) {
        super.apply(container, params, themeInstance);
        JSONObject theme = getTheme();
        // Without a theme object the color string is null, and getColorOr is still given black as
        // its fallback.
        String colorStr = theme != null ? theme.optString("dropdownarrow") : null;
        ((ArrowSpinner) container).setArrowColor(themeInstance.getColorOr(colorStr, Color.BLACK));
    }
}
