/*
 * Adds an orientation to the base container config and sets it on a LinearLayout when applied; any
 * other view type is rejected with a RuntimeException.
 */
package app.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.core.Theme;

import org.json.JSONObject;

public class LinearLayoutConfig extends SubviewContainerConfig {
    private final int orientation;

    public LinearLayoutConfig(Context context, JSONObject config) {
        super(context, config);

        // Only the exact value "vertical" selects vertical; any other value, or none, gives
        // horizontal.
        if("vertical".equals(config.optString("orientation", null))) {
            this.orientation = LinearLayout.VERTICAL;

        } else {
            this.orientation = LinearLayout.HORIZONTAL;
        }
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams layoutParams, Theme theme) {
        super.apply(view, layoutParams, theme);

        if(!(view instanceof LinearLayout)) {
            throw new RuntimeException("Can not apply " + LinearLayoutConfig.class.getSimpleName() + " to " + view);
        }

        ((LinearLayout)view).setOrientation(this.orientation);
    }
}
