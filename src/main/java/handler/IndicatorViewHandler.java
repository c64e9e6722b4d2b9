/*
 * Colors an AVLoadingIndicatorView with the theme color whose key the "color" binding resolves to;
 * other properties and views fall back to DefaultViewHandler, which handles "background" and
 * "enabled".
 */
package handler;

import android.view.View;

import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONObject;

import app.content.Content;
import app.core.ThemeLoader;
import taltetro.binding.BindingResolver;

/**
 * Loading indicators also take "color", a theme color key.
 */
public class IndicatorViewHandler extends DefaultViewHandler {

    @Override
    public void handle(View view, String property, JSONObject source, Content content) {
        if (view instanceof AVLoadingIndicatorView && "color".equals(property)) {
            String value = BindingResolver.resolveText(view.getContext(), source, content);
            // A null resolution keeps the indicator's current color.
            if (value != null) {
                ((AVLoadingIndicatorView) view).setIndicatorColor(ThemeLoader.getTheme(view.getContext()).getColor(value));
            }
        } else {
            super.handle(view, property, source, content);
        }
    }
}
