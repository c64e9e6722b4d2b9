/*
 * RequestManager subclass that makes every builder an ImageRequestBuilder and every stored default
 * options object an ImageOptions. The casts in asBitmap, asDrawable and load hold because Glide's
 * RequestManager builds those requests through as, which this class overrides.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager
{
    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public ImageRequestBuilder as(Class resourceClass)
    {
        // The single point where request builders are created.
        return new ImageRequestBuilder(glide, this, resourceClass, context);
    }

    @Override
    public ImageRequestBuilder asBitmap()
    {
        return (ImageRequestBuilder) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder asDrawable()
    {
        return (ImageRequestBuilder) super.asDrawable();
    }

    @Override
    public ImageRequestBuilder load(Object model)
    {
        return (ImageRequestBuilder) super.load(model);
    }

    @Override
    protected void setRequestOptions(RequestOptions options)
    {
        // Plain options are copied into a new ImageOptions. For example, RequestOptions with a
        // placeholder become ImageOptions carrying that same placeholder.
        if (options instanceof ImageOptions)
            super.setRequestOptions(options);
        else
            super.setRequestOptions(new ImageOptions().apply(options));
    }
}
