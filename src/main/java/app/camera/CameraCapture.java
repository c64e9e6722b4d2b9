/*
 * Starts camera work for a capture request and publishes the outcome as an application-scoped
 * component state keyed "event:camera/" plus the request ID. onCaptureRequest must come first,
 * since every other method reads the stored context and config. startForResult picks one of three
 * paths: a barcode dialog, an RTMP activity, or a system camera intent that writes to a temporary
 * cache file. After the camera returns, onCaptured publishes "active", then either posts the file
 * URI and "success" (video) or hands the file to an ImageSaveTask (images). outputUri and
 * eventLogger are shared across these steps, and onBitmapCaptured needs onCaptured to have set
 * eventLogger.
 */
package app.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.capture.CaptureCallbacks;
import app.capture.CaptureRequest;
import app.capture.MediaType;
import app.component.ComponentStateStore;
import app.core.StringResources;
import app.event.bus.EventScope;
import app.intent2.IntentDelegate;
import app.logging.Logger;
import app.media.FileCopyTask;
import app.media.ImageIO;
import app.media.ImageSaveTask;
import app.util.ActivityUtils;
import se.lanteno.taltetro.component.media.camera.rtmp.CameraRtmpActivity;

import java.io.File;
import java.io.IOException;

/**
 * Captures images and video through the system camera, scans barcodes
 * through {@link CameraDialog} and streams through {@link CameraRtmpActivity},
 * publishing the results as camera events.
 */
public class CameraCapture
    implements CaptureCallbacks, ImageSaveTask.Callback, FileCopyTask.Callback, CameraDialog.Callback {

    private Context context;
    private CaptureRequest config;
    private Uri outputUri;
    private ComponentStateStore eventLogger;

    /**
     * Called from createIntent. It leaves outputUri pointing at the new file, or null when the
     * file could not be created, which onCaptured later reports as an error.
     */
    private void configureIntent(Intent intent) {
        // If the file cannot be created, the intent goes out without EXTRA_OUTPUT and outputUri
        // is cleared.
        try {
            attachOutputFile(intent);
        } catch (IOException e) {
            outputUri = null;
            Logger.error(e, "Could not create output file.");
        }

        // Video extras are added even when no output file could be attached.
        if (config.getMediaType() == MediaType.VIDEO) {
            putVideoExtras(intent);
        }
    }

    private void attachOutputFile(Intent intent) throws IOException {
        final var suffix = getFileExtension(config.getMediaType());
        final var prefix = "tmp_media-";

        final var media = File.createTempFile(prefix, suffix, context.getExternalCacheDir());
        outputUri = Uri.fromFile(media);

        final var authority = context.getPackageName() + context.getString(StringResources.fileProviderSuffix);

        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(context, authority, media)
        );

        // setFlags replaces all flags on the intent; the grants let the receiving camera app read
        // and write the content URI.
        intent.setFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        );
    }

    private void putVideoExtras(Intent intent) {
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.getMaxLength());
        // 0 asks for low quality and 1 for high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, config.isLowQuality() ? 0 : 1);
    }

    private Intent createIntent(CaptureRequest config) {
        final var intent = new Intent(getCaptureAction(config.getMediaType()));
        configureIntent(intent); // modifies intent by reference
        return intent;
    }

    /**
     * Any type other than VIDEO gets image capture, including BARCODE when startForResult falls
     * through.
     */
    private String getCaptureAction(MediaType mediaType) {
        if (mediaType == MediaType.VIDEO) {
            return MediaStore.ACTION_VIDEO_CAPTURE;
        }

        return MediaStore.ACTION_IMAGE_CAPTURE;
    }

    private String getFileExtension(MediaType mediaType) {
        if (mediaType == MediaType.VIDEO) {
            return ".3gp";
        }

        return ".jpg";
    }

    /**
     * Shows the barcode scanner dialog, replacing a previously shown one.
     * Scanned codes arrive in {@link #onScanResult(String)}.
     */
    private void showCameraDialog() {
        // The cast holds because startForResult calls this only after checking that the context is
        // a FragmentActivity.
        final var activity = (FragmentActivity) getContext();
        final var tx = activity.getSupportFragmentManager().beginTransaction();
        // An earlier dialog under the same tag is removed in this transaction, and addToBackStack
        // lets back navigation pop it. show commits the transaction.
        final var prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");

        if (prev != null) {
            tx.remove(prev);
        }

        tx.addToBackStack(null);

        final var dialog = CameraDialog.newInstance(getConfig().getCaller());
        dialog.setListener(CameraCapture.this);
        dialog.show(tx, "dialog");
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
        // Writes the bitmap at the configured quality to outputUri. eventLogger comes from
        // onCaptured, so this must run after it.
        if (ImageIO.save(bitmap, config.getQuality(), outputUri)) {
            eventLogger.setValue(outputUri.toString());
            eventLogger.setStatus("success");
        } else {
            eventLogger.setStatus("error");
        }
    }

    @Override
    public void onScanResult(String code) {
        // Publish the scanned code on the camera event: active, value, success.
        final var logger = new ComponentStateStore(
            getContext(), EventScope.APPLICATION, "event:camera/" + getConfig().getRequestId()
        );
        logger.setStatus("active");
        logger.setValue(code);
        logger.setStatus("success");
    }

    /**
     * Starts the capture: barcode scans open {@link CameraDialog}, RTMP opens
     * {@link CameraRtmpActivity}, everything else launches the system camera.
     *
     * @param requestCode request code for the camera intent
     * @param callback    receives the camera intent's result
     */
    @Override
    public void startForResult(int requestCode, IntentDelegate.ResultCallback callback) {
        // A barcode request whose context is not a FragmentActivity skips the dialog and reaches
        // the system camera path below with an image capture intent.
        if (getConfig().getMediaType() == MediaType.BARCODE
            && getContext() instanceof FragmentActivity) {
            showCameraDialog();
            return;
        }

        // RTMP is started with startActivity, so requestCode and callback go unused and no result
        // comes back through them.
        if (config.getMediaType() == MediaType.RTMP) {
            final var i = CameraRtmpActivity.createIntent(
                context, config.getRequestId(), config.getCameraFacing(), config.getCaller()
            );
            context.startActivity(i);
            return;
        }

        final var intent = createIntent(config);
        // The intent is launched from the activity found behind the context, which must be a
        // FragmentActivity for this cast.
        final var activity = (FragmentActivity) ActivityUtils.findActivity(context);
        final var failsafe = true;

        IntentDelegate.launchDelegate(activity, intent, requestCode, callback, failsafe);
    }

    /**
     * Marks the capture active and publishes the output file once it is ready.
     */
    @Override
    public void onCaptured(Uri uri) {
        // Each capture gets a fresh store, keyed like the ones in onScanResult and onCancelled.
        // The uri argument is never read; results come from outputUri.
        eventLogger = new ComponentStateStore(
            context, EventScope.APPLICATION, "event:camera/" + config.getRequestId()
        );

        eventLogger.setStatus("active");

        if (outputUri == null) {
            eventLogger.setStatus("error");
            return;
        }

        if (config.getMediaType() == MediaType.VIDEO) {
            // The value and success status are posted 1200 ms later on the main looper. The
            // runnable reads eventLogger and outputUri when it runs, not when it is posted.
            var handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    eventLogger.setValue(outputUri.toString());
                    eventLogger.setStatus("success");
                }
            }, 1200);
        } else {
            // Images: Process the Bitmap asynchronously
            var task = new ImageSaveTask(this);
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, outputUri);
        }
    }

    @Override
    public void onCaptureRequest(Context context, CaptureRequest config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Copies the selected file in the background.
     */
    @Override
    public void onUriSelected(Uri uri) {
        // The task gets the configured maximum size and reports back to this object.
        var task = new FileCopyTask(context, this, config.getMaxSize());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
    }

    /**
     * Publishes an error when the scanner dialog is cancelled.
     */
    @Override
    public void onCancelled() {
        // Only the error status is set here; no active status comes before it.
        new ComponentStateStore(getContext(), EventScope.APPLICATION, "event:camera/" + getConfig().getRequestId())
            .setStatus("error");
    }

    protected Context getContext() {
        return context;
    }

    protected CaptureRequest getConfig() {
        return config;
    }
}
