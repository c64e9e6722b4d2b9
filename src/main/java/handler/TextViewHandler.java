/*
 * Styles a TextView from the theme: "color" turns a theme color key into the text color, and
 * "font" has the theme apply the named font. Other properties go to DefaultViewHandler, and
 * EditTextHandler builds on this class.
 */
package handler;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import app.content.Content;
import app.core.Theme;
import app.core.ThemeLoader;
import taltetro.binding.BindingResolver;

/**
 * Text views also take "color" (a theme color key) and "font" (a theme font key).
 */
public class TextViewHandler extends DefaultViewHandler {

    @Override
    public void handle(View view, String property, JSONObject source, Content content) {
        if (view instanceof TextView && ("color".equals(property) || "font".equals(property))) {
            String value = BindingResolver.resolveText(view.getContext(), source, content);
            // A null resolution leaves both color and font unchanged.
            if (value == null) {
                return;
            }
            Theme theme = ThemeLoader.getTheme(view.getContext());
            if ("color".equals(property)) {
                ((TextView) view).setTextColor(theme.getColor(value));
            } else {
                theme.applyFont((TextView) view, value);
            }
        } else {
            super.handle(view, property, source, content);
        }
    }
}
