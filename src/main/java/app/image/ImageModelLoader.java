/*
 * Glide model loader that turns an ImageSource2 into load data: a cache key built from the
 * source's string form, and an ImageDataFetcher that performs the download with the shared
 * context, ProcessorFactory and client.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import app.core.ProcessorFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class ImageModelLoader implements ModelLoader
{
    private OkHttpClient httpClient;
    private Context context;
    private final ProcessorFactory sourceFactory;

    public ImageModelLoader(Context context, ProcessorFactory sourceFactory, OkHttpClient httpClient)
    {
        this.httpClient = httpClient;
        this.sourceFactory = sourceFactory;
        this.context = context;
    }

    @Override
    public boolean handles(Object model)
    {
        // Casts without checking, so this loader must only be registered for ImageSource2 models.
        return isSupported((ImageSource2) model);
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Object model, int width, int height, Options options)
    {
        return createLoadData((ImageSource2) model, width, height, options);
    }

    public ModelLoader.LoadData<InputStream> createLoadData(ImageSource2 model, int width,
        int height, Options options)
    {
        // GlideUrl's string form is its URL, so two sources with the same URL share a cache key
        // even when their headers or JSON differ.
        return new ModelLoader.LoadData<InputStream>(new ObjectKey(model.toString()),
            new ImageDataFetcher(context, sourceFactory, httpClient, model));
    }

    public boolean isSupported(ImageSource2 model)
    {
        // Accepts every source.
        return true;
    }
}
