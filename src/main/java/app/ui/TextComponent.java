/*
 * Holds text-cell settings read from the spec: alignment, max lines, literal or bound text, and
 * the zoom flag. apply sets gravity, line limit, resolved text and end ellipsis on a TextView.
 * applyTheme sets font and color from theme keys.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cells.LayoutConfig;

import taltetro.binding.BindingResolver;

import app.core.Theme;

import org.json.JSONObject;

public class TextComponent extends LayoutConfig {
    private int gravity;
    private final int maxLines;
    private String text;
    private boolean zoomEnabled;

    public TextComponent(Context context, JSONObject object) {
        super(context, object);

        // A height or width of -3 from LayoutConfig becomes 0 before anything else reads it.
        if (getHeight() == -3) {
            setHeight(0);
        }

        if (getWidth() == -3) {
            setWidth(0);
        }

        // parseAlignment is called from the constructor, so an override in a subclass runs before
        // that subclass's fields are set.
        gravity = parseAlignment(object);
        // optInt gives 0 when "maxlines" is absent, and with 0 apply leaves the view's line limit
        // alone.
        maxLines = object.optInt("maxlines");
        // null when "text" is absent.
        text = object.optString("text", null);
        zoomEnabled = object.optBoolean("zoomenabled", false);
    }

    /**
     * Tries "font", then "key", then "tableText". For example, {"key":"header"} gives "header" for
     * both font and color.
     */
    public String getFontKey() {
        JSONObject theme = getTheme();
        String retval = "tableText";

        if (theme != null) {
            retval = theme.optString("font", null);

            if (retval == null) {
                retval = theme.optString("key", "tableText");
            }
        }

        return retval;
    }

    /**
     * Vertical centering is always kept; only "left", "right" and "center" add a horizontal part.
     * For example, "right" gives RIGHT|CENTER_VERTICAL, while any other value, or none, gives
     * CENTER_VERTICAL alone.
     */
    protected int parseAlignment(JSONObject spec) {
        String alignment = spec.optString("alignment", null);
        int retval = Gravity.CENTER_VERTICAL;

        if ("left".equals(alignment)) {
            retval = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else if ("right".equals(alignment)) {
            retval = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else if ("center".equals(alignment)) {
            retval = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        }

        return retval;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public String getText() {
        return text;
    }

    public String getColorKey() {
        JSONObject theme = getTheme();
        String retval = "tableText";

        if (theme != null) {
            retval = theme.optString("color", null);

            if (retval == null) {
                retval = theme.optString("key", "tableText");
            }
        }

        return retval;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
        super.apply(view, params, theme);

        if (!(view instanceof TextView)) {
            throw new RuntimeException("Trying to apply " + getClass().getSimpleName() + " to " + view);
        }

        TextView textView = (TextView) view;
        textView.setGravity(gravity);

        if (maxLines != 0) {
            textView.setMaxLines(maxLines);
        }

        // Empty or missing text leaves the view's current text. Otherwise BindingResolver turns
        // the source into the displayed CharSequence.
        if (!TextUtils.isEmpty(text)) {
            CharSequence resolved = BindingResolver.resolveTextSource(view.getContext(), text, null);
            textView.setText(resolved);
        }

        // Set on every apply, so text past the line limit ends with an ellipsis.
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void applyTheme(View view, Theme theme) {
        super.applyTheme(view, theme);
        // Unlike apply, this casts without a check, so a non-TextView throws ClassCastException.
        TextView textView = (TextView) view;

        theme.applyFont(textView, getFontKey());
        textView.setTextColor(theme.getColor(getColorKey()));
    }
}
