/*
 * RequestOptions subclass whose overrides only narrow the return type, so chained calls stay typed
 * as ImageOptions. Each override delegates to the superclass and casts the result. The cast holds
 * because Glide's option methods return either this object or a clone of it, and both keep the
 * ImageOptions class. ImageRequestManager relies on this type when it stores default options.
 */
package app.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class ImageOptions extends RequestOptions
{
    @Override
    public ImageOptions skipMemoryCache(boolean b)
    {
        // true keeps the decoded image out of Glide's memory cache; the disk cache is governed
        // separately by diskCacheStrategy.
        return (ImageOptions) super.skipMemoryCache(b);
    }

    @Override
    public ImageOptions transform(Transformation transformation)
    {
        // Replaces any earlier transformation set on these options with this one.
        return (ImageOptions) super.transform(transformation);
    }

    @Override
    public ImageOptions useAnimationPool(boolean b)
    {
        return (ImageOptions) super.useAnimationPool(b);
    }

    /**
     * Copies the settings that are set in other onto this object, so ImageRequestManager can turn
     * plain RequestOptions into ImageOptions.
     */
    @Override
    public ImageOptions apply(BaseRequestOptions<?> other)
    {
        return (ImageOptions) super.apply(other);
    }

    @Override
    public ImageOptions centerInside()
    {
        return (ImageOptions) super.centerInside();
    }

    /**
     * The superclass copy is made by Object.clone, so the copy keeps the ImageOptions class and
     * the cast holds.
     */
    @Override
    public ImageOptions clone()
    {
        return (ImageOptions) super.clone();
    }

    @Override
    public ImageOptions decode(Class<?> cls)
    {
        return (ImageOptions) super.decode(cls);
    }

    @Override
    public ImageOptions diskCacheStrategy(DiskCacheStrategy strategy)
    {
        return (ImageOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageOptions dontAnimate()
    {
        return (ImageOptions) super.dontAnimate();
    }

    @Override
    public ImageOptions downsample(DownsampleStrategy strategy)
    {
        return (ImageOptions) super.downsample(strategy);
    }

    @Override
    public ImageOptions optionalCenterCrop()
    {
        return (ImageOptions) super.optionalCenterCrop();
    }

    @Override
    public ImageOptions optionalCenterInside()
    {
        return (ImageOptions) super.optionalCenterInside();
    }

    @Override
    public ImageOptions optionalCircleCrop()
    {
        return (ImageOptions) super.optionalCircleCrop();
    }

    @Override
    public ImageOptions optionalFitCenter()
    {
        return (ImageOptions) super.optionalFitCenter();
    }

    /**
     * Fixes the target size in pixels instead of taking it from the view.
     */
    @Override
    public ImageOptions override(int width, int height)
    {
        return (ImageOptions) super.override(width, height);
    }

    @Override
    public ImageOptions placeholder(Drawable drawable)
    {
        return (ImageOptions) super.placeholder(drawable);
    }

    @Override
    public ImageOptions priority(Priority priority)
    {
        return (ImageOptions) super.priority(priority);
    }

    /**
     * Stores a per-request value that decoders and model loaders can read through their Options.
     */
    @Override
    public ImageOptions set(Option option, Object value)
    {
        return (ImageOptions) super.set(option, value);
    }

    @Override
    public ImageOptions signature(com.bumptech.glide.load.Key value)
    {
        return (ImageOptions) super.signature(value);
    }

    /**
     * Glide only accepts values from 0 to 1, for example 0.5 to load at half the target size.
     */
    @Override
    public ImageOptions sizeMultiplier(float sizeMultiplier)
    {
        return (ImageOptions) super.sizeMultiplier(sizeMultiplier);
    }
}
