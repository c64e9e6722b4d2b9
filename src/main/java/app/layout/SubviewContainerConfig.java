/*
 * Base for container configs: on top of LayoutConfig it resolves the special -3 width and height
 * and holds the "subviews" array that ViewBuilder fills the container from.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cells.LayoutConfig;

abstract class SubviewContainerConfig extends LayoutConfig {
    private JSONArray subviews;

    SubviewContainerConfig(Context context, JSONObject config) {
        super(context, config);

        // A height of -3 is replaced by the default text size
        if(getHeight() == -3) {
            TypedValue typedValue = new TypedValue();
            int[] textSizeAttr = new int[]{android.R.attr.textSize};
            TypedArray a = context.obtainStyledAttributes(typedValue.data, textSizeAttr);

            // If no text size is found the height becomes -1.
            int lineHeight = a.getDimensionPixelSize(0 /* index */, -1 /* default */);
            setHeight(lineHeight);

            a.recycle();
        }

        // A width of -3 falls back to match parent
        if(getWidth() == -3) {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // A missing or non-array "subviews" entry becomes an empty array, so getSubviews never
        // returns null.
        subviews = config.optJSONArray("subviews");
        if(subviews == null) {
            subviews = new JSONArray();
        }
    }

    public JSONArray getSubviews() {
        return subviews;
    }

}
