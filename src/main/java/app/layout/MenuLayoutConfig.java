/*
 * Reads a menu width from the "layout" object's "menuwidth" entry, converts it from dp to rounded
 * pixels, and sets it on a MenuHost view when applied; other views are rejected.
 */
package app.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.core.Theme;
import app.core.ViewUtils;

import org.json.JSONObject;

public class MenuLayoutConfig extends SubviewContainerConfig {
    private int menuWidth;

    public MenuLayoutConfig(Context context, JSONObject config) {
        super(context, config);

        JSONObject layoutConfig = config.optJSONObject("layout");

        if(layoutConfig != null) {
            // menuwidth is given in dp
            this.menuWidth = layoutConfig.optInt("menuwidth", 200);
            this.menuWidth = ViewUtils.dpToPxRounded(context, this.menuWidth);

        } else {
            // Without a layout object the width falls back to 200 dp, the same default as a
            // missing "menuwidth" entry.
            this.menuWidth = ViewUtils.dpToPxRounded(context, 200);
        }

    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams layoutParams, Theme theme) {
        super.apply(view, layoutParams, theme);

        if(!(view instanceof MenuHost)) {
            throw new RuntimeException("Can not apply " + MenuLayoutConfig.class.getSimpleName() + " to " + view.getClass().getSimpleName());
        }

        ((MenuHost)view).setMenuWidth(menuWidth);
    }
}
