/*
 * Adds a scroll direction to the base container config and rejects configs with more than one
 * subview.
 */
package app.layout;

import android.content.Context;
import android.widget.LinearLayout;

import org.json.JSONObject;

import app.cells.CellConfigException;

public class ScrollViewConfig extends SubviewContainerConfig {
    private final int scrollDirection;

    public ScrollViewConfig(Context context, JSONObject config) throws CellConfigException {
        super(context, config);

        // Only "horizontal" selects horizontal scrolling; any other or missing value scrolls
        // vertically.
        if("horizontal".equals(config.optString("orientation", null))) {
            this.scrollDirection = LinearLayout.HORIZONTAL;

        } else {
            this.scrollDirection = LinearLayout.VERTICAL;
        }

        // Two or more subviews fail with CellConfigException; zero or one is accepted.
        if(getSubviews().length() > 1) {
            throw new CellConfigException("ScrollViews can not have more then one subview");
        }

    }

    public int getScrollDirection() {
        return scrollDirection;
    }
}
