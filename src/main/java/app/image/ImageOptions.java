package app.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import d6.o_2;

import u5.l_2;

import w5.j_2;

/**
 * Each override only narrows the return type to ImageOptions, so chained calls keep this type. The
 * casts hold as long as the superclass returns this object or a clone of it.
 */
public final class ImageOptions extends RequestOptions
{
    @Override
    public ImageOptions a0(boolean b)
    {
        return (ImageOptions) super.a0(b);
    }

    @Override
    public ImageOptions d0(l_2 transformation)
    {
        return (ImageOptions) super.d0(transformation);
    }

    @Override
    public ImageOptions f0(boolean b)
    {
        return (ImageOptions) super.f0(b);
    }

    @Override
    public ImageOptions apply(BaseRequestOptions<?> other)
    {
        // The other options are merged into this object, and the result is still an ImageOptions.
        return (ImageOptions) super.apply(other);
    }

    @Override
    public ImageOptions c()
    {
        return (ImageOptions) super.c();
    }

    @Override
    public ImageOptions clone()
    {
        // A clone keeps the runtime class, so the copy is still an ImageOptions and the cast
        // holds.
        return (ImageOptions) super.clone();
    }

    @Override
    public ImageOptions decode(Class<?> cls)
    {
        return (ImageOptions) super.decode(cls);
    }

    @Override
    public ImageOptions f(j_2 strategy)
    {
        return (ImageOptions) super.f(strategy);
    }

    @Override
    public ImageOptions g()
    {
        return (ImageOptions) super.g();
    }

    @Override
    public ImageOptions h(o_2 strategy)
    {
        return (ImageOptions) super.h(strategy);
    }

    @Override
    public ImageOptions L()
    {
        return (ImageOptions) super.L();
    }

    @Override
    public ImageOptions M()
    {
        return (ImageOptions) super.M();
    }

    @Override
    public ImageOptions N()
    {
        return (ImageOptions) super.N();
    }

    @Override
    public ImageOptions O()
    {
        return (ImageOptions) super.O();
    }

    @Override
    public ImageOptions override(int width, int height)
    {
        return (ImageOptions) super.override(width, height);
    }

    @Override
    public ImageOptions S(Drawable drawable)
    {
        return (ImageOptions) super.S(drawable);
    }

    @Override
    public ImageOptions priority(Priority priority)
    {
        return (ImageOptions) super.priority(priority);
    }

    @Override
    public ImageOptions set(Option option, Object value)
    {
        return (ImageOptions) super.set(option, value);
    }

    @Override
    public ImageOptions Y(u5.f_2 value)
    {
        return (ImageOptions) super.Y(value);
    }

    @Override
    public ImageOptions sizeMultiplier(float sizeMultiplier)
    {
        return (ImageOptions) super.sizeMultiplier(sizeMultiplier);
    }
}
