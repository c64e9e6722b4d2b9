package app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.BaseRequestOptions;

import d6.o_2;

import w5.j_2;

/**
 * Each override only narrows the return type so chains keep this builder type. All behaviour stays
 * in RequestBuilder, and the casts rely on the superclass returning this builder or a clone.
 */
public class ImageRequestBuilder extends RequestBuilder
{
    /**
     * Package-private, so instances come from ImageRequestManager.as. That makes every builder
     * from that manager this type.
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
    public ImageRequestBuilder f(j_2 strategy)
    {
        return (ImageRequestBuilder) super.f(strategy);
    }

    @Override
    public ImageRequestBuilder h(o_2 strategy)
    {
        return (ImageRequestBuilder) super.h(strategy);
    }

    @Override
    public ImageRequestBuilder t0(Object o)
    {
        return (ImageRequestBuilder) super.t0(o);
    }

    @Override
    public ImageRequestBuilder load(String url)
    {
        return (ImageRequestBuilder) super.load(url);
    }

    @Override
    public ImageRequestBuilder L()
    {
        return (ImageRequestBuilder) super.L();
    }

    @Override
    public ImageRequestBuilder M()
    {
        return (ImageRequestBuilder) super.M();
    }

    @Override
    public ImageRequestBuilder N()
    {
        return (ImageRequestBuilder) super.N();
    }

    @Override
    public ImageRequestBuilder O()
    {
        return (ImageRequestBuilder) super.O();
    }

    @Override
    public ImageRequestBuilder override(int width, int height)
    {
        return (ImageRequestBuilder) super.override(width, height);
    }

    @Override
    public ImageRequestBuilder S(Drawable drawable)
    {
        return (ImageRequestBuilder) super.S(drawable);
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
    public ImageRequestBuilder Y(u5.f_2 value)
    {
        return (ImageRequestBuilder) super.Y(value);
    }

    @Override
    public ImageRequestBuilder sizeMultiplier(float sizeMultiplier)
    {
        return (ImageRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder a0(boolean b)
    {
        return (ImageRequestBuilder) super.a0(b);
    }

    @Override
    public ImageRequestBuilder d0(u5.l_2 transformation)
    {
        return (ImageRequestBuilder) super.d0(transformation);
    }

    @Override
    public ImageRequestBuilder f0(boolean b)
    {
        return (ImageRequestBuilder) super.f0(b);
    }

    @Override
    public ImageRequestBuilder g0(l6.e_2 value)
    {
        return (ImageRequestBuilder) super.g0(value);
    }

    @Override
    public ImageRequestBuilder apply(BaseRequestOptions other)
    {
        // The other options are merged into this builder's options, and the builder type is kept.
        return (ImageRequestBuilder) super.apply(other);
    }

    @Override
    public ImageRequestBuilder clone()
    {
        // A clone keeps the runtime class, so the copy is still an ImageRequestBuilder.
        return (ImageRequestBuilder) super.clone();
    }
}
