/*
 * Config for toggle containers. It adds a second subview list, read from "toggledsubviews", and an
 * animation name, which apply hands to the ToggleLayout.
 */
package app.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.core.Theme;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToggleAttributes extends SubviewContainerConfig
{
    private final JSONArray toggledSubviews;
    private final String animation;

    public ToggleAttributes(Context context, JSONObject attributes)
    {
        super(context, attributes);

        toggledSubviews = attributes.optJSONArray("toggledsubviews");
        // Null when the key is absent.
        animation = attributes.optString("animation", null);
    }

    public JSONArray getToggledSubviews()
    {
        // A missing list reads as empty, so callers can iterate it without a null check.
        return toggledSubviews != null ? toggledSubviews : new JSONArray();
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams layoutParams, Theme theme)
    {
        // Base attributes are applied before the type check, so they are already set on a wrong
        // view when the exception is thrown.
        super.apply(view, layoutParams, theme);

        if (!(view instanceof ToggleLayout))
            throw new RuntimeException("Can not apply " + getClass()
                + " to " + view.getClass().getSimpleName());

        ((ToggleLayout) view).setAnimationType(animation);
    }
}
