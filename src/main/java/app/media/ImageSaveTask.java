package app.media;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

/**
 * Waits in the background until the camera has written the file behind a file uri, then hands
 * the uri to the callback on the main thread.
 */
public class ImageSaveTask extends AsyncTask<Uri, Void, Uri> {

    public interface Callback {
        void onUriSelected(Uri uri);
    }

    private final Callback callback;

    public ImageSaveTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Uri doInBackground(Uri... uris) {
        Uri uri = uris[0];
        File file = new File(uri.getPath());

        long totalTime = 0;
        // Polls every 100 ms until the file is non-empty. After 10 seconds the uri is passed on
        // even if the file is still empty.
        while (totalTime < 10_000) {
            if (file.length() > 0) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // nothing
            }
            totalTime += 100;
        }
        return uri;
    }

    @Override
    protected void onPostExecute(Uri uri) {
        callback.onUriSelected(uri);
    }
}
