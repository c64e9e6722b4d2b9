/*
 * Provides, under the name "camera", a factory that pairs each new plugin with its own
 * CameraCapture. Handling an action first asks for the camera permission through Dexter. The
 * inherited CaptureRequestHandler logic runs only once the permission is granted, and a denial
 * goes to PermissionDeniedListener.
 */
package app.camera;

import android.Manifest;
import android.content.Context;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import app.capture.CaptureCallbacks;
import app.capture.CaptureRequestHandler;
import app.component.ActionHandler;
import app.component.PluginFactory;
import permissions.PermissionDeniedListener;
import se.lanteno.taltetro.Action;

public class CameraPlugin extends CaptureRequestHandler {

    public static class Factory implements PluginFactory {
        @Override
        public ActionHandler create(Context context) {
            return new CameraPlugin(context, new CameraCapture());
        }

        @Override
        public String name() {
            return "camera";
        }
    }

    protected CameraPlugin(Context context, CaptureCallbacks callback) {
        super(context, callback);
    }

    /**
     * Handles a "camera" action once the camera permission is granted.
     */
    @Override
    public boolean handle(Context context, Action action) {
        Dexter.withContext(context)
            .withPermission(Manifest.permission.CAMERA)
            .withListener(new PermissionDeniedListener(context, Manifest.permission.CAMERA) {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    // The qualified super call reaches CaptureRequestHandler.handle from inside
                    // the anonymous listener.
                    CameraPlugin.super.handle(context, action);
                }
            })
            .check();
        // Returns true at once, before the permission result is known.
        return true;
    }
}
