/*
 * Shows a theme-styled text button whose colors, font, corner radius, label and click action all
 * come from a JSON cell configuration. setConfiguration stores the configuration and styles the
 * view first. It then loads optional JSON content, builds an Action from the configuration and
 * content, and resolves the label against that content. A null configuration still styles the
 * button with theme defaults, but clears the label and the click listener.
 */
package se.lanteno.taltetro.cell.viewcell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.io.IOException;

import app.core.Configurable;
import app.core.ResourceAccess;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewStyler;
import app.core.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import taltetro.binding.BindingResolver;

import se.lanteno.taltetro.Action;

import app.content.Content;
import app.content.JsonContent;

public class ViewCellButton extends AppCompatTextView implements Configurable {

    private static final String TAG = "ViewCellButton";

    private Content content;
    private JSONObject configuration;

    public ViewCellButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A missing "content" key gives null, which TextUtils.isEmpty treats the same as an empty
     * string, so no content is loaded.
     */
    private void loadContent(JSONObject cellConf) {
        String resourceId = cellConf.optString("content", null);

        // Cleared up front so content from an earlier configuration never survives a missing value
        // or a read or parse failure.
        content = null;

        if (!TextUtils.isEmpty(resourceId)) {
            try {
                final ResourceAccess rdr = new ResourceAccess(getContext());
                String contentStr;
                // The value is either a resource holding the content or the content itself
                if (rdr.isAvailable(resourceId)) {
                    contentStr = rdr.readString(resourceId);
                    content = new JsonContent(contentStr);
                } else {
                    content = new JsonContent(resourceId);
                }

            } catch (IOException e) {
                Log.w(TAG, "Could not read content", e);

            } catch (JSONException e) {
                Log.w(TAG, "Could not parse json content", e);
            }
        }
    }

    /**
     * Every style value is a theme key or a number, never a literal color. Each key is resolved
     * through the Theme, so configuration values must also name theme entries.
     */
    private void applyStyle() {
        final Theme theme = ThemeLoader.getTheme(getContext());

        String textColor = "buttonText";
        String textFont = "buttonText";
        String backgroundColor = "button";
        String pressedBackgroundColor = "buttonPressed";

        // Theme defaults, overridden by the configuration when present
        int borderRadius = 5;
        if (configuration != null) {
            textColor = configuration.optString("textcolor", textColor);
            textFont = configuration.optString("font", textFont);
            backgroundColor = configuration.optString("color", backgroundColor);
            pressedBackgroundColor = configuration.optString("pressedColor", pressedBackgroundColor);
            borderRadius = configuration.optInt("buttoncornerradius", borderRadius);
        }

        setTextColor(theme.getColor(textColor));
        theme.applyFont(this, textFont);

        int background = theme.getColor(backgroundColor);
        int pressed = theme.getColor(pressedBackgroundColor);
        // Both gradient stops use the same color, so the button has a flat fill. The highlight
        // pair uses the pressed color for the pressed state.
        int[] gradientColors = { background, background };
        int[] highlightColors = { pressed, pressed };
        // The radius is in dp. For example, the default of 5 becomes 5 dp rounded to pixels for
        // the current density.
        int cornerRadius = ViewUtils.dpToPxRounded(getContext(), borderRadius);
        Drawable d = ViewStyler.createGradientBackground(
                GradientDrawable.Orientation.TOP_BOTTOM,
                gradientColors, highlightColors, cornerRadius);
        ViewUtils.setBackgroundDrawable(this, d);
    }

    @Override
    public void setConfiguration(JSONObject cellConf) {
        // Stored before applyStyle because applyStyle reads this field rather than taking a
        // parameter.
        this.configuration = cellConf;

        applyStyle();

        if (cellConf != null) {
            // Content must be loaded before the Action is built, because the builder receives it
            // through both fromJson and setContent.
            loadContent(cellConf);
            final Action action = new Action.ActionBuilder()
                    .fromJson(getContext(), cellConf, content)
                    .setContent(content)
                    .build(getContext());

            if (action.canHandle(getContext())) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        action.execute(getContext());
                    }
                });
            } else {
                // Cleared explicitly so a reused view never keeps the listener of an earlier
                // configuration.
                setOnClickListener(null);
            }

            String label = cellConf.optString("label", null);
            // The label may be null when absent. BindingResolver receives it together with the
            // content loaded above.
            setText(BindingResolver.resolveTextSource(getContext(), label, content));
        }
        else {
            setOnClickListener(null);
            setText("");
        }
    }
}
