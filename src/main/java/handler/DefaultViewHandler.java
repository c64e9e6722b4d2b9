package handler;

import android.view.View;

import org.json.JSONObject;

import app.content.Content;
import app.core.ThemeLoader;
import app.logging.Logger;
import se.lanteno.taltetro.binder.ViewHandler;
import taltetro.binding.BindingResolver;

/**
 * Properties every view takes: "background" (a theme background key) and "enabled". A null value
 * leaves the view unchanged; other properties are logged as unsupported.
 */
public class DefaultViewHandler implements ViewHandler {

    @Override
    public void handle(View view, String property, JSONObject source, Content content) {
        String value = BindingResolver.resolveText(view.getContext(), source, content);
        if (value == null) {
            return;
        }
        if ("background".equals(property)) {
            ThemeLoader.getTheme(view.getContext()).applyBackground(view.getContext(), view, value);
        } else if ("enabled".equals(property)) {
            view.setEnabled(isTrue(value));
        } else {
            Logger.warn("Unsupported property " + property + " on " + view.getClass().getSimpleName());
        }
    }

    /**
     * Empty text, "false" and "null" are false; anything else is true.
     */
    protected static boolean isTrue(String value) {
        return !(value.isEmpty() || "false".equals(value) || "null".equals(value));
    }
}
