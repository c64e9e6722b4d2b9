/*
 * Lets the user pick an image or video through the system content chooser and reports the result
 * through a ComponentStateStore keyed by the request id. startForResult launches the chooser.
 * onCaptured opens the tracker and then either reports a picked video directly or hands an image
 * to FileCopyTask, with this object as its callback. onBitmapCaptured stores a bitmap as a JPEG in
 * the cache and reports its file URI. The tracker moves from "active" to "success" with the URI as
 * its value, or to "error".
 */
package gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.capture.CaptureCallbacks;
import app.capture.CaptureRequest;
import app.capture.MediaType;
import app.component.ComponentStateStore;
import app.event.bus.EventScope;
import app.intent2.IntentDelegate;
import app.logging.Logger;
import app.media.FileCopyTask;
import app.media.ImageIO;
import app.util.ActivityUtils;

import java.io.File;
import java.io.IOException;

/**
 * Picks an image or video from the device. onCaptureRequest must run first, because context and
 * options are set only there. onCaptured must run before onBitmapCaptured, because tracker is created
 * only in onCaptured.
 */
public class GalleryPicker implements CaptureCallbacks, FileCopyTask.Callback {

    private CaptureRequest options;
    private Context context;
    private ComponentStateStore tracker;

    @Override
    public void onCaptureRequest(Context context, CaptureRequest options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public void startForResult(int requestCode, IntentDelegate.ResultCallback callback) {
        // ACTION_GET_CONTENT with a wildcard type from getMimeType makes the chooser offer only
        // images or only videos, matching the request's media type.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(getMimeType());
        IntentDelegate.launch((FragmentActivity) ActivityUtils.findActivity(context), intent, requestCode, callback);
    }

    @Override
    public void onCaptured(Uri resourceUri) {
        // The key ends with the request id, so each capture request writes to its own store entry.
        tracker = new ComponentStateStore(context, EventScope.APPLICATION, "event:gallery/" + options.getRequestId());
        tracker.setStatus("active");

        if (options.getMediaType() == MediaType.VIDEO) {
            // Videos are reported as picked, after a short delay
            Handler handler = new Handler(Looper.getMainLooper());
            // The picked URI is reported as is, without copying, 1200 ms later on the main thread.
            handler.postDelayed(() ->  reportMediaSaved(resourceUri), 1200);
        } else {
            new FileCopyTask(context, this, options.getMaxSize()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resourceUri);
        }
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
        try {
            // If getExternalCacheDir returns null, createTempFile falls back to the system
            // temporary directory.
            Uri uri = Uri.fromFile(File.createTempFile("tmp_media-", ".jpg", context.getExternalCacheDir()));
            boolean success = ImageIO.save(bitmap, options.getQuality(), uri);
            if (success) {
                reportMediaSaved(uri);
                return;
            }
        } catch (IOException ex) {
            Logger.error(ex, "Failed to create file to store bitmap.");
        }
        tracker.setStatus("error");
    }

    private void reportMediaSaved(Uri resourceUri) {
        tracker.setValue(resourceUri.toString());
        tracker.setStatus("success");
    }

    private String getMimeType() {
        return options.getMediaType() == MediaType.VIDEO ? "video/*" : "image/*";
    }
}
