package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.IoUtils;
import app.logging.Logger;

/**
 * Reads bitmaps from content or file uris and writes them as JPEG to file uris.
 */
public abstract class ImageIO {

    public static Bitmap load(Context context, Uri uri) throws IOException {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("Could not open " + uri);
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Could not decode " + uri);
            }
            return bitmap;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Compresses the bitmap as JPEG at the given quality (0-100) into the file of a file uri.
     * False when there is no bitmap or it could not be written.
     */
    public static boolean save(Bitmap bitmap, int quality, Uri uri) {
        if (bitmap == null || uri == null || uri.getPath() == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(uri.getPath());
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Logger.error(e, "Could not write image to " + uri);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
