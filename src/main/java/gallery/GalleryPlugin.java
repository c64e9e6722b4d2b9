/*
 * Registers the gallery capture action. The nested factory, named "gallery", builds a
 * GalleryPlugin whose default capture callbacks are a new GalleryPicker. The private constructor
 * leaves the factory as the only way to create one.
 */
package gallery;

import android.content.Context;

import app.capture.CaptureCallbacks;
import app.capture.CaptureRequestHandler;
import app.component.ActionHandler;
import app.component.PluginFactory;

/**
 * The gallery action accesses images/videos on the device.
 */
public class GalleryPlugin extends CaptureRequestHandler {

    public static class GalleryPluginFactory implements PluginFactory {
        @Override
        public ActionHandler create(Context context) {
            return new GalleryPlugin(context, new GalleryPicker());
        }
        @Override
        public String name() {
            return "gallery";
        }
    }

    private GalleryPlugin(Context ctx, CaptureCallbacks defaultImpl) {
        super(ctx, defaultImpl);
    }
}
