/*
 * Sets an ImageView's color filter to the theme color named by the resolved "tint" value; any
 * other property or view type goes to DefaultViewHandler.
 */
package handler;

import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

import app.content.Content;
import app.core.ThemeLoader;
import taltetro.binding.BindingResolver;

/**
 * Image views also take "tint", a theme color key.
 */
public class ImageViewHandler extends DefaultViewHandler {

    @Override
    public void handle(View view, String property, JSONObject source, Content content) {
        if (view instanceof ImageView && "tint".equals(property)) {
            String value = BindingResolver.resolveText(view.getContext(), source, content);
            // A null resolution leaves the current color filter in place.
            if (value != null) {
                ((ImageView) view).setColorFilter(ThemeLoader.getTheme(view.getContext()).getColor(value));
            }
        } else {
            super.handle(view, property, source, content);
        }
    }
}
