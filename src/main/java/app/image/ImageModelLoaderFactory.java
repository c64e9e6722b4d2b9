/*
 * Glide factory that builds ImageModelLoaders. All of them share one application context, one
 * ProcessorFactory and one OkHttpClient, each fixed when the factory is constructed.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import app.core.OkHttpProvider;
import app.core.ProcessorFactory;

import okhttp3.OkHttpClient;

public class ImageModelLoaderFactory implements ModelLoaderFactory
{
    private final OkHttpClient httpClient;
    private final Context appContext;
    private final ProcessorFactory sourceFactory;

    public ImageModelLoaderFactory(Context context, ProcessorFactory sourceFactory)
    {
        this.appContext = context.getApplicationContext();
        this.sourceFactory = sourceFactory;

        // The client is fetched once here, so every loader built later uses the same client.
        this.httpClient = OkHttpProvider.getClient(context);
    }

    @Override
    public ModelLoader build(MultiModelLoaderFactory multiFactory)
    {
        // A new loader per build call, but each one wraps the same three shared objects.
        return new ImageModelLoader(appContext, sourceFactory, httpClient);
    }

    @Override
    public void teardown()
    {
        // The loaders share the cached client, so there is nothing to release here.
    }
}
