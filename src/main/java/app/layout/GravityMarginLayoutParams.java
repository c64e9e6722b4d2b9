/*
 * Reads a child's placement from JSON into a gravity and four pixel margins, which subclasses copy
 * into the layout params they create. Margins come either from a "margin" object with per-side dp
 * values or from a single "margin" number applied to all sides; both are converted from dp to
 * pixels.
 */
package app.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import app.core.ViewUtils;

import org.json.JSONObject;

public abstract class GravityMarginLayoutParams implements MarginLayoutFactory {
    private int gravity;
    private int marginBottom;
    private int marginLeft;
    private int marginRight;
    private int marginTop;

    public GravityMarginLayoutParams(Context context, JSONObject config) {
        this.gravity = parseGravity(config.optString("position"));

        JSONObject margin = config.optJSONObject("margin");
        if(margin != null) {
            this.marginTop = ViewUtils.dpToPx(context, margin.optDouble("top", 0f));
            this.marginBottom = ViewUtils.dpToPx(context, margin.optDouble("bottom", 0f));
            this.marginLeft = ViewUtils.dpToPx(context, margin.optDouble("left", 0f));
            this.marginRight = ViewUtils.dpToPx(context, margin.optDouble("right", 0f));

        } else {
            // -1 marks a missing or unparsable single margin, leaving all margins at zero; an
            // explicit margin of -1 is treated the same way.
            double marginAll = config.optDouble("margin", -1);
            if(marginAll != -1) {
                this.marginTop = this.marginBottom = this.marginLeft = this.marginRight = ViewUtils.dpToPx(context, marginAll);
            }

        }

    }

    /**
     * Splits the position text on single spaces and ORs the flags of known words, ignoring unknown
     * ones. Example: "bottom center_horizontal" gives BOTTOM | CENTER_HORIZONTAL, while "middle"
     * alone gives 0.
     */
    private static int parseGravity(String gravity) {
        int result = 0;

        // Null or empty text defaults to top-left.
        if(TextUtils.isEmpty(gravity)) {
            return Gravity.TOP | Gravity.LEFT;
        }

        String[] words = gravity.split(" ");
        int count = words.length;

        int updated;
        for(int index = 0; index < count; ++index) {
            String word = words[index];
            if("top".equals(word)) {
                updated = result | Gravity.TOP;
            } else if("bottom".equals(word)) {
                updated = result | Gravity.BOTTOM;
            } else if("left".equals(word)) {
                updated = result | Gravity.LEFT;
            } else if("right".equals(word)) {
                updated = result | Gravity.RIGHT;
            } else if("center_horizontal".equals(word)) {
                updated = result | Gravity.CENTER_HORIZONTAL;
            } else if("center_vertical".equals(word)) {
                updated = result | Gravity.CENTER_VERTICAL;
            } else if("center".equals(word)) {
                updated = result | Gravity.CENTER;
            } else {
                updated = result;
            }

            result = updated;
        }

        return result;
    }

    public int getGravity() {
        return this.gravity;
    }

    public void applyMargins(ViewGroup.MarginLayoutParams params) {
        params.setMargins(this.marginLeft, this.marginTop, this.marginRight, this.marginBottom);
    }
}
