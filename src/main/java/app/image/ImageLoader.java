/*
 * Process-wide singleton that loads images into ImageViews through Glide, wrapping each URL, its
 * request headers and optional JSON in an ImageSource2. Credentials and the installation id are
 * read from AppConfig at construction and read again whenever AppConfig notifies this listener, so
 * later loads use the current values. loadAuthenticatedImage adds proxy headers and blanks the
 * view when no credentials are known; loadImage sends no headers.
 */
package app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import app.core.AppConfig;
import app.core.ConfigListener;

import java.io.IOException;

import app.logging.Logger;

import org.json.JSONObject;

public class ImageLoader implements ConfigListener
{
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ImageLoader instance;
    private static final Object lock = new Object();

    /**
     * Holds the application context, which the singleton can keep for the life of the process
     * without holding on to an activity.
     */
    private Context context;
    /**
     * Null until a config loads. If a reload fails, the values from the previous load remain in
     * use.
     */
    private String credentials;
    private String installationId;

    private ImageLoader(Context context)
    {
        this.context = context.getApplicationContext();

        loadConfig(context);

        AppConfig.addListener(this);
    }

    public static void clear(Context context, ImageView imageView)
    {
        Glide.with(context).clear(imageView);
    }

    public static ImageLoader getInstance(Context context)
    {
        // Only the first call's context is used; later callers get the existing instance whatever
        // context they pass.
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                {
                    instance = new ImageLoader(context);
                }
            }
        }

        return instance;
    }

    private void load(Context context, ImageView imageView, Drawable placeholder,
        ImageSource2 url)
    {
        if (context instanceof AppCompatActivity)
        {
            // Glide.with rejects a destroyed activity, so the load is skipped with a warning
            // instead.
            if (((AppCompatActivity) context).isDestroyed())
            {
                Logger.warn("Activity is destroyed so loading images here is bad");

                return;
            }
        }

        RequestManager requestManager = Glide.with(context);

        BaseRequestOptions<?> options = new RequestOptions();

        if (placeholder != null)
            options.placeholder(placeholder);

        // dontAnimate turns off Glide's crossfade, so the image replaces the placeholder at once.
        options.dontAnimate();

        // Glide passes the ImageSource2 model to whichever model loader is registered for it.
        requestManager
            .load(url)
            .apply(options)
            .into(imageView);
    }

    private void loadConfig(Context context)
    {
        try
        {
            AppConfig appConfig = AppConfig.load(context);
            credentials = appConfig.getCredentials();
            installationId = appConfig.getInstallationId();
        }
        catch (IOException e)
        {
            Logger.error(e, "Could not read Appconfig, url images from " +
                "dataobjects can not be loaded");
        }
    }

    @Override
    public void onConfigChanged()
    {
        loadConfig(context);
    }

    public void loadAuthenticatedImage(Context context, String url, ImageView imageView,
        Drawable placeholder, JSONObject json)
    {
        // With no credentials, any pending request for this view is cleared and the view is
        // emptied, so a reused view does not keep showing an older image.
        if (credentials == null)
        {
            clear(this.context, imageView);
            imageView.setImageDrawable(null);
            return;
        }

        LazyHeaders.Builder builder = new LazyHeaders.Builder();

        builder.addHeader("Proxy-Authorization", credentials);

        if (installationId != null)
            builder.addHeader("X-Installation-Identifier", installationId);

        load(context, imageView, placeholder, new ImageSource2(url, builder.build(), json));
    }

    public void loadImage(Context context, String url, ImageView imageView,
        Drawable placeholder, JSONObject json)
    {
        // An empty header set, so the request carries only the URL.
        LazyHeaders.Builder builder = new LazyHeaders.Builder();

        load(context, imageView, placeholder, new ImageSource2(url, builder.build(), json));
    }
}
