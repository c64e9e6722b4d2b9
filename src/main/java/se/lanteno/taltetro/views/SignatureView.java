/*
 * A drawing view that records a finger-drawn signature into a bitmap and exports it as base 64
 * JPEG text or as a JPEG file in the cache directory. Touch down starts a path, moves extend it
 * with smoothed curves, and lifting the finger draws the path onto the bitmap's canvas. If a
 * listener is set, two background tasks then encode and save copies of the bitmap and report back
 * on the main thread. The bitmap and canvas are shared state that several setters and
 * loadSignature replace, so each replacement also builds a new canvas.
 */
package se.lanteno.taltetro.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import app.core.ViewUtils;

import app.signature.SignatureViewModel;

import app.logging.Logger;

/**
 * A signature field that translates a touch event into a bitmap.
 */
public class SignatureView extends View {

    private int backgroundColor = Color.WHITE;
    private int strokeColor = Color.BLACK;
    private int borderColor = Color.BLACK;
    /**
     * Kept in dp and converted to pixels whenever it is applied to strokePaint.
     */
    private int strokeWidth = 4;
    private boolean useBorder = true;

    /**
     * Holds the committed strokes. It is created in onSizeChanged or replaced by a loaded image,
     * and stays null until one of those happens.
     */
    private Bitmap bitmap;

    private Path path;

    /**
     * Draws into bitmap; every place that swaps bitmap builds a new Canvas, so strokes land on the
     * current one.
     */
    private Canvas canvas;

    private Paint bitmapPaint;

    private Paint strokePaint;

    private Paint borderPaint;

    /**
     * The last accepted touch point, used as the control point of the next curve and as the end of
     * the stroke.
     */
    private float lastX, lastY;

    private SignatureUpdatedListener listener;

    /**
     * Used both as the file name suffix and as the view model key.
     */
    private String name;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SignatureView(Context context) {
        super(context);
        initPaints();
    }

    private File createFile(String name) {
        return createFile(name, bitmap);
    }

    /**
     * Returns null when name is null or empty or when writing fails. Example: name "a" writes
     * cacheDir/signature-a.jpg at JPEG quality 25, overwriting any earlier file for the same name.
     */
    private File createFile(String name, Bitmap source) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File imageFile = new File(getContext().getCacheDir(), "signature-" + name + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(imageFile)) {
            source.compress(Bitmap.CompressFormat.JPEG, 25, stream);
            return imageFile;
        } catch (IOException e) {
            Logger.error(e, "Could not open file");
            return null;
        }
    }

    private void initPaints() {
        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(false);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(strokeColor);
        // The 4 dp default becomes a pixel width scaled by screen density.
        strokePaint.setStrokeWidth(ViewUtils.dpToPxRounded(getContext(), strokeWidth));

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    private void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Points that moved less than 4 px on both axes are dropped. Otherwise a quadratic curve uses
     * the previous point as control and the midpoint as its end. Example: last (10,10) and new
     * (20,10) give dx 10, which is at least 4, so the curve ends at (15,10) and last becomes
     * (20,10).
     */
    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        int snapLevel = 4;
        if (dx >= snapLevel || dy >= snapLevel) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void endStroke() {
        // Finishes the path at the last accepted point, which the previous curve reached only
        // halfway.
        path.lineTo(lastX, lastY);
        // Needs canvas, so a stroke can be committed only after onSizeChanged or a load has
        // created the bitmap.
        canvas.drawPath(path, strokePaint);
        path.reset();

        // Both tasks run in parallel on the pool, and each compresses its own copy of the bitmap.
        if (listener != null) {
            // Return a base 64 encoded version of the bitmap
            new EncodeTask(bitmap.copy(Bitmap.Config.ARGB_8888, false))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Save the bitmap as a file
            new SaveFileTask(bitmap.copy(Bitmap.Config.ARGB_8888, false))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The synchronous counterpart to SaveFileTask: it writes the current bitmap on the calling
     * thread and returns the absolute path, or null when no file was written.
     */
    public String saveToFile(String name) {
        File file = createFile(name);
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath();
    }

    public void loadSignature(String signature, boolean keepFile) {
        Bitmap bitmap = null;
        // First, try to load file from URI
        if (signature.startsWith("file://")) {
            try {
                File file = new File(new URI(signature));
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (!keepFile) {
                    file.delete();
                }
            } catch (URISyntaxException e) {
                Logger.warn("Value is not an URI even though that was expected");
            }
        }
        // If that failed, try to decode it as base 64
        if (bitmap == null) {
            try {
                // Base64.decode throws IllegalArgumentException on malformed input; bytes that
                // decode but are not an image leave bitmap null.
                byte[] data = Base64.decode(signature, Base64.NO_WRAP);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IllegalArgumentException e) {
                Logger.warn("Value is not base 64, treating it as a file path");
            }
            if (bitmap == null) {
                // Treat signature as file path
                bitmap = BitmapFactory.decodeFile(signature);
                if (!keepFile) {
                    new File(signature).delete();
                }
            }
        }
        if (bitmap != null) {
            if (this.bitmap != null) {
                this.bitmap.recycle();
            }
            // A mutable copy is needed because Canvas draws only into mutable bitmaps; the decoded
            // original is recycled afterwards.
            this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(this.bitmap);
            bitmap.recycle();
        }
    }

    /**
     * Uses the same JPEG quality of 25 as the tasks, and needs bitmap to exist.
     */
    public String getSignature() {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        // Save bitmap to stream and decode it to binary array
        bitmap.compress(Bitmap.CompressFormat.JPEG, 25, bas);
        return Base64.encodeToString(bas.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the committed strokes first, then the in-progress path on top, then the border.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
        canvas.drawPath(path, strokePaint);
        if (useBorder) {
            // Inset by half a pixel so the hairline border falls inside the view bounds.
            canvas.drawRect(0.5f, 0.5f, canvas.getWidth() - 0.5f, canvas.getHeight() - 0.5f,
                borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // On the first size, a blank bitmap is filled with the background color. On later sizes,
        // the existing bitmap is stretched to the new size without filtering, so earlier strokes
        // scale with the view.
        if (width > 0 && height > 0 && bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(backgroundColor);
        } else if (width > 0 && height > 0) {
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            bitmap.recycle();
            bitmap = newBitmap;
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                // Stops scrolling parents from taking over the gesture while signing.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                invalidate();
                break;
            default:
                break;
        }
        // Consumes every event so that MOVE and UP keep arriving after DOWN.
        return true;
    }

    /**
     * Fills the whole bitmap and wipes any strokes already drawn. Before a bitmap exists, the
     * color is only stored, and onSizeChanged uses it later.
     */
    public void setSignatureBackgroundColor(int color) {
        // Only set the color if the color is different from the
        // current color.
        if (bitmap != null && backgroundColor != color) {
            canvas.drawColor(color);
        }
        backgroundColor = color;
    }

    public void setSignatureBorderColor(int color) {
        // Applied to the paint at once; the change shows on the next draw.
        if (borderPaint != null && borderColor != color) {
            borderPaint.setColor(color);
        }
        borderColor = color;
    }

    public void setSignatureColor(int color) {
        strokeColor = color;
        if (strokePaint != null) {
            strokePaint.setColor(strokeColor);
        }
    }

    /**
     * Only a BitmapDrawable is accepted, and other drawables are ignored. Its bitmap is copied as
     * mutable so strokes can be drawn over it.
     */
    public void setSignatureDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(bitmap);
        }
    }

    /**
     * A file that cannot be decoded leaves the current bitmap in place.
     */
    public void setSignatureFile(String file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        if (bitmap == null) {
            Logger.warn("Could not load signature background");
        } else {
            this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            canvas = new Canvas(this.bitmap);
        }
    }

    /**
     * Stored in dp, while the paint receives the pixel value.
     */
    public void setStrokeWidth(int width) {
        if (strokePaint != null && strokeWidth != width) {
            strokePaint.setStrokeWidth(ViewUtils.dpToPxRounded(getContext(), width));
        }
        strokeWidth = width;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSignatureUpdatedListener(SignatureUpdatedListener listener) {
        this.listener = listener;
    }

    public void setUseBorder(boolean border) {
        this.useBorder = border;
    }

    private class SaveFileTask extends AsyncTask<Void, Void, Uri> {

        private final Bitmap snapshot;

        SaveFileTask(Bitmap snapshot) {
            this.snapshot = snapshot;
        }

        @Override
        protected Uri doInBackground(Void... voids) {
            // name is read on the worker thread; without a name no file is written and null is
            // reported.
            if (name != null) {
                File file = createFile(name, snapshot);
                if (file == null) {
                    return null;
                }
                return Uri.fromFile(file);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Uri uri) {
            // The Uri, which may be null, is stored in a SignatureViewModel scoped to the activity
            // and keyed by name, so other code in the activity can fetch it with the same key.
            if (getContext() instanceof FragmentActivity && name != null) {
                // Store the Uri in the view model keyed by the field name
                SignatureViewModel model = new ViewModelProvider(
                    (FragmentActivity) getContext()
                ).get(name, SignatureViewModel.class);
                model.setSignatureUri(uri);
            }
            // The listener is called even when saving failed, and then receives a null Uri.
            listener.onFileSaved(uri);
        }
    }

    private class EncodeTask extends AsyncTask<Void, Void, String> {

        private final Bitmap snapshot;

        EncodeTask(Bitmap snapshot) {
            this.snapshot = snapshot;
        }

        @Override
        protected String doInBackground(Void... voids) {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            snapshot.compress(Bitmap.CompressFormat.JPEG, 25, bas);
            // The snapshot is a copy made only for this task, so it is recycled once compressed.
            snapshot.recycle();
            return Base64.encodeToString(bas.toByteArray(), Base64.NO_WRAP);
        }

        @Override
        protected void onPostExecute(String string) {
            listener.onEncodedSignature(string);
        }
    }

    public interface SignatureUpdatedListener {
        void onEncodedSignature(String encodedSignature);

        void onFileSaved(Uri uri);
    }
}
