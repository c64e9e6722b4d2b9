/*
 * Binds a Lottie animation view from a binding source. A "value" entry is resolved to text. If
 * that text names an available resource, the file is read as UTF-8 JSON and its path becomes the
 * cache key. Otherwise the text itself is used as animation JSON with no cache key. A "url" entry
 * instead loads from the resolved URL, and an optional "config" entry is resolved and handed to a
 * ConfigCommandBinder.
 */
package taltetro.binding;

import android.content.Context;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.core.IoUtils;
import app.core.ResourceAccess;
import app.core.ViewAction;
import se.lanteno.taltetro.Binder;
import com.airbnb.lottie.LottieAnimationView;
import lottie.ConfigCommandBinder;
import app.logging.Logger;
import app.content.Content;

public class AnimationBinder implements ViewBinder {
    /**
     * Returns null when the stream cannot be read; the failure is logged and the stream is closed
     * in finally either way.
     */
    private String loadAnimationFile(ResourceAccess resourceLoader, String filePath) {
        InputStream in = null;
        try {
            in = resourceLoader.openStream(filePath);
            return new String(IoUtils.readBytes(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(e, "Could not load animation from file: %s", filePath);
        } finally {
            IoUtils.closeQuietly(in);
        }
        return null;
    }

    @Override
    public String bind(Context appContext, Binder binder, View view, ViewAction binding, Content content) {
        // Any view other than a LottieAnimationView throws instead of being skipped.
        if (!(view instanceof LottieAnimationView)) {
            throw new RuntimeException("Needs an instance of LottieAnimationView to bind.");
        }

        LottieAnimationView animationView = (LottieAnimationView) view;
        String result = null;
        JSONObject source = binding.getSource();

        // A binding without a source binds nothing and returns null, before "config" is looked at.
        if (source == null) {
            return null;
        }

        if (source.has("value")) {
            result = BindingResolver.resolveText(appContext, source, content);
            ResourceAccess resourceLoader = new ResourceAccess(appContext);
            String cacheKey = null;
            String animation = result;
            // For a resolved path the resource loader knows, the file content replaces the path
            // and the path becomes the cache key; inline JSON text falls through unchanged with a
            // null key.
            if (resourceLoader.isAvailable(result)) {
                cacheKey = result;
                animation = loadAnimationFile(resourceLoader, cacheKey);
            }
            // Null when the file read failed or the value resolved to null, so the view keeps its
            // previous animation.
            if (animation != null) {
                animationView.setAnimationFromJson(animation, cacheKey);
            }
        } else if (source.has("url")) {
            result = BindingResolver.resolveTextKey(appContext, source, content, "url");
            animationView.setAnimationFromUrl(result);
        }
        // Handled apart from the value/url branch, so a config is attached even when neither entry
        // is present.
        if (source.has("config")) {
            String configUrl = BindingResolver.resolveTextSource(appContext, source.optString("config"), content);
            new ConfigCommandBinder(animationView, configUrl);
        }

        return result;
    }
}
