package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;

import app.logging.Logger;

/**
 * Loads the image behind a uri in the background, scaled so that its longest side is at most
 * maxSize (0 or less keeps the size), and hands the bitmap to the callback on the main thread.
 * The callback gets null when the image could not be read.
 */
public class FileCopyTask extends AsyncTask<Uri, Void, Bitmap> {

    public interface Callback {
        void onBitmapCaptured(Bitmap bitmap);
    }

    private final Context context;
    private final Callback callback;
    private final int maxSize;

    public FileCopyTask(Context context, Callback callback, int maxSize) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.maxSize = maxSize;
    }

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        Uri uri = uris[0];
        try {
            Bitmap image = ImageIO.load(context, uri);
            int longest = Math.max(image.getWidth(), image.getHeight());
            if (maxSize > 0 && maxSize < longest) {
                double ratio = (double) maxSize / (double) longest;
                Bitmap scaled = Bitmap.createScaledBitmap(image,
                        (int) (ratio * image.getWidth()),
                        (int) (ratio * image.getHeight()),
                        true);
                image.recycle();
                image = scaled;
            }
            return image;
        } catch (IOException e) {
            Logger.error(e, "Could not load image " + uri);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callback.onBitmapCaptured(bitmap);
    }
}
