/*
 * RequestBuilder subclass whose overrides only narrow the return type, so that requests started
 * from ImageRequestManager chain as ImageRequestBuilder. Each method delegates to the superclass
 * and casts the result. The cast holds because RequestBuilder returns either itself or a clone of
 * itself, and a clone keeps this class. ImageRequestManager.as is where these builders are made.
 */
package app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.BaseRequestOptions;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageRequestBuilder extends RequestBuilder
{
    /**
     * Package-private so that only ImageRequestManager creates builders; resourceClass is the
     * decoded type, such as Bitmap or Drawable.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<?> resourceClass, Context context)
    {
        super(glide, requestManager, resourceClass, context);
    }

    @Override
    public ImageRequestBuilder decode(Class cls)
    {
        return (ImageRequestBuilder) super.decode(cls);
    }

    @Override
    public ImageRequestBuilder diskCacheStrategy(DiskCacheStrategy strategy)
    {
        return (ImageRequestBuilder) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageRequestBuilder downsample(DownsampleStrategy strategy)
    {
        return (ImageRequestBuilder) super.downsample(strategy);
    }

    /**
     * Sets the model, such as an ImageSource2, that Glide looks up a model loader for.
     */
    @Override
    public ImageRequestBuilder load(Object o)
    {
        return (ImageRequestBuilder) super.load(o);
    }

    /**
     * A String model is handled by Glide's own URL and path loaders, not by ImageModelLoader.
     */
    @Override
    public ImageRequestBuilder load(String url)
    {
        return (ImageRequestBuilder) super.load(url);
    }

    @Override
    public ImageRequestBuilder optionalCenterCrop()
    {
        return (ImageRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestBuilder optionalCenterInside()
    {
        return (ImageRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public ImageRequestBuilder optionalCircleCrop()
    {
        return (ImageRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    public ImageRequestBuilder optionalFitCenter()
    {
        return (ImageRequestBuilder) super.optionalFitCenter();
    }

    /**
     * Sets the target size in pixels for this request only.
     */
    @Override
    public ImageRequestBuilder override(int width, int height)
    {
        return (ImageRequestBuilder) super.override(width, height);
    }

    @Override
    public ImageRequestBuilder placeholder(Drawable drawable)
    {
        return (ImageRequestBuilder) super.placeholder(drawable);
    }

    @Override
    public ImageRequestBuilder priority(Priority priority)
    {
        return (ImageRequestBuilder) super.priority(priority);
    }

    @Override
    public ImageRequestBuilder set(Option option, Object value)
    {
        return (ImageRequestBuilder) super.set(option, value);
    }

    @Override
    public ImageRequestBuilder signature(com.bumptech.glide.load.Key value)
    {
        return (ImageRequestBuilder) super.signature(value);
    }

    @Override
    public ImageRequestBuilder sizeMultiplier(float sizeMultiplier)
    {
        return (ImageRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder skipMemoryCache(boolean b)
    {
        return (ImageRequestBuilder) super.skipMemoryCache(b);
    }

    @Override
    public ImageRequestBuilder transform(com.bumptech.glide.load.Transformation transformation)
    {
        return (ImageRequestBuilder) super.transform(transformation);
    }

    @Override
    public ImageRequestBuilder useAnimationPool(boolean b)
    {
        return (ImageRequestBuilder) super.useAnimationPool(b);
    }

    /**
     * Listeners accumulate; each added one is called on success or failure.
     */
    @Override
    public ImageRequestBuilder addListener(com.bumptech.glide.request.RequestListener value)
    {
        return (ImageRequestBuilder) super.addListener(value);
    }

    /**
     * Merges other's set options into this request's options.
     */
    @Override
    public ImageRequestBuilder apply(BaseRequestOptions other)
    {
        return (ImageRequestBuilder) super.apply(other);
    }

    /**
     * The copy is made by the superclass and keeps this class, so it can be changed and started on
     * its own.
     */
    @Override
    public ImageRequestBuilder clone()
    {
        return (ImageRequestBuilder) super.clone();
    }
}
