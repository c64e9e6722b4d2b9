package taltetro.binding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import org.json.JSONObject;

import app.content.Content;
import app.core.ViewAction;
import app.image.ImageLoader;
import app.logging.Logger;
import se.lanteno.taltetro.Binder;

public class ImageViewBinder implements ViewBinder {

    private static final Binder DEFAULT_LOADER = new Binder();

    /**
     * A null binder falls back to a shared default. Returns the resolved image text, or null when
     * the source has neither "value" nor "url".
     */
    public static String bindImage(Context context, Binder binder, ImageView imageView, JSONObject source, Content input, String viewName) {
        if (binder == null) {
            binder = DEFAULT_LOADER;
        }
        String imgUrl = null;
        try {
            JSONObject defaultFn = BindingResolver.parseSource(source.optString("default"));
            if (source.has("value")) {
                imgUrl = BindingResolver.resolveFirstText(context, source, defaultFn, input);
                Drawable drawable = binder.loadDrawable(context, imgUrl);
                // The default is loaded only when it resolves to something other than the value
                // already tried. A still-null drawable clears the image.
                if(drawable == null && defaultFn != null) {
                    String res = BindingResolver.resolveText(context, defaultFn, input);
                    if(res != null && !res.equals(imgUrl)) {
                        drawable = binder.loadDrawable(context, res);
                    }
                }
                // drawable might be null
                imageView.setImageDrawable(drawable);
            } else if (source.has("url")) {
                imgUrl = BindingResolver.resolveTextKey(context, source, input, "url");

                // The default drawable serves as the placeholder while the URL loads.
                Drawable drawable = binder.loadDrawable(context, BindingResolver.resolveText(context, defaultFn, input));
                // With an empty URL, pending loads are cleared and the default is shown, but only
                // if one was loaded.
                if (!TextUtils.isEmpty(imgUrl)) {
                    loadImage(context, drawable, imgUrl, imageView, source);
                } else if(drawable != null) {
                    ImageLoader.clear(context, imageView);
                    imageView.setImageDrawable(drawable);
                }
            }
        } catch (IOException ex) {
            Logger.error(ex, "Failed to bind " + imageView + " to " + viewName);
        }
        return imgUrl;
    }

    private static void loadImage(Context context, Drawable drawable, String url, ImageView imageView, JSONObject json) {
        // Authenticated loading is chosen only when "auth" is exactly "dynappdataobject".
        if("dynappdataobject".equals(json.optString("auth", null))) {
            ImageLoader.getInstance(context).loadAuthenticatedImage(context, url, imageView, drawable, json);
        } else {
            ImageLoader.getInstance(context).loadImage(context, url, imageView, drawable, json);
        }
    }

    @Override public String bind(Context context, Binder binder, View view, ViewAction binding, Content input) {
        // The view must be an ImageView, or the cast throws.
        return bindImage(context, binder, (ImageView) view, binding.getSource(), input, binding.getViewId());
    }

}
