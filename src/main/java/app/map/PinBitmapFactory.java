/*
 * Draws marker bitmaps: a tinted pin on its own, or a title with either a named icon or the tinted
 * pin below it. One Paint and one lazily loaded pin Drawable are reused, with their typeface,
 * color filter and bounds reset on each call. Named icons are decoded once, scaled to the pin size
 * and cached by name.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import app.core.ResourceAccess;
import app.core.TextStyle;
import app.core.Theme;
import app.core.ViewUtils;

import app.resid.DrawableIds;

import androidx.core.content.ContextCompat;

public final class PinBitmapFactory {
    /**
     * Keyed by resource name; the size passed on the first load sticks, because later calls return
     * the cached bitmap whatever size they ask for.
     */
    private final HashMap bitmapCache = new java.util.HashMap();
    private final Paint textPaint = new Paint();
    private Drawable icon;
    /**
     * Pin width and height in pixels, from 35dp.
     */
    private final float pinSize;

    public PinBitmapFactory(Context context) {
        pinSize = ViewUtils.dpToPxRounded(context, 35);
    }

    /**
     * Returns the cached copy when present; otherwise decodes the stream, closes it, and scales
     * without filtering. A stream that does not decode into a bitmap raises FileNotFoundException
     * and nothing is cached.
     */
    private final Bitmap loadScaledBitmap(Context context, String resourceName, float width, float height) throws FileNotFoundException {
        Bitmap cachedBitmap = (Bitmap) this.bitmapCache.get(resourceName);
        if (cachedBitmap != null) {
            return cachedBitmap;
        }
        InputStream stream = new ResourceAccess(context).openStream(resourceName);
        Bitmap decodedBitmap;
        try {
            decodedBitmap = BitmapFactory.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // Nothing more to do once the bitmap has been read.
            }
        }
        if (decodedBitmap == null) {
            throw new FileNotFoundException(resourceName);
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, (int) width, (int) height, false);
        bitmapCache.put(resourceName, scaledBitmap);
        return scaledBitmap;
    }

    /**
     * Draws the shared drawable into a square bitmap the size of the pin; SRC_ATOP paints the
     * color only over the drawable's own pixels, keeping its shape.
     */
    public final Bitmap createTintedPin(Context context, int color) {
        if (this.icon == null) {
            this.icon = ContextCompat.getDrawable(context, DrawableIds.dimenId);
        }
        Drawable drawable = this.icon;
        drawable.setBounds(0, 0, (int) this.pinSize, (int) this.pinSize);
        Bitmap createBitmap = Bitmap.createBitmap((int) this.pinSize, (int) this.pinSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        this.icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        this.icon.draw(canvas);
        return createBitmap;
    }

    /**
     * With no title, returns the icon alone or a red pin if it fails to load. With a title, the
     * text width is capped at 150dp and the bitmap is as wide as the larger of text and pin and as
     * tall as the pin plus the text size. With a 100 pixel pin, 60 pixel text starts at x 20 with
     * the icon at 0; 300 pixel text starts at 0 with the icon at 100.
     */
    public final Bitmap createPinWithTitleAndIcon(Context context, String title, Theme theme, String iconName) {
        Bitmap bitmap;
        if (TextUtils.isEmpty(title)) {
            try {
                return loadScaledBitmap(context, iconName, this.pinSize, this.pinSize);
            } catch (IOException e) {
                return createTintedPin(context, Color.RED);
            }
        }
        TextStyle font = theme.getFont("mapPinTitleText");
        this.textPaint.setTypeface(font.getTypeface());
        this.textPaint.setTextSize(ViewUtils.dpToPx(context, font.getSize()));
        this.textPaint.setColor(theme.getColor("mapPinTitleText"));
        float dpToPxRounded = ViewUtils.dpToPxRounded(context, 150);
        float measureText = this.textPaint.measureText(title);
        if (measureText > dpToPxRounded) {
            measureText = dpToPxRounded;
        }
        float width = measureText;
        if (width < this.pinSize) {
            width = this.pinSize;
        }
        Bitmap createBitmap = Bitmap.createBitmap((int) width, (int) (this.pinSize + this.textPaint.getTextSize()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        float pinLeft = 0.0f;
        // The baseline sits at the text size, so the text fills the band above the icon, which
        // starts at that same height.
        canvas.drawText(title, measureText < this.pinSize ? (this.pinSize - measureText) / 2.0f : 0.0f, this.textPaint.getTextSize(), this.textPaint);
        try {
            bitmap = loadScaledBitmap(context, iconName, this.pinSize, this.pinSize);
        } catch (IOException e2) {
            bitmap = createTintedPin(context, Color.RED);
        }
        if (measureText > this.pinSize) {
            pinLeft = (width - this.pinSize) / 2.0f;
        }
        float textSize = this.textPaint.getTextSize();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, pinLeft, textSize, this.textPaint);
        }
        return createBitmap;
    }

    /**
     * Same layout as createPinWithTitleAndIcon, but the lower part is the shared drawable tinted
     * with the named theme color, or red when no name is given. An empty title returns just the
     * tinted pin.
     */
    public final Bitmap createPinWithTitleAndColor(Context context, String title, Theme theme, String colorName) {
        int pinColor;
        if (colorName != null) {
            pinColor = theme.getColor(colorName);
        } else {
            pinColor = Color.RED;
        }
        if (TextUtils.isEmpty(title)) {
            return createTintedPin(context, pinColor);
        }
        TextStyle font = theme.getFont("mapPinTitleText");
        this.textPaint.setTypeface(font.getTypeface());
        this.textPaint.setTextSize(ViewUtils.dpToPx(context, font.getSize()));
        this.textPaint.setColor(theme.getColor("mapPinTitleText"));
        float dpToPxRounded = ViewUtils.dpToPxRounded(context, 150);
        float measureText = this.textPaint.measureText(title);
        if (measureText > dpToPxRounded) {
            measureText = dpToPxRounded;
        }
        float width = measureText;
        if (width < this.pinSize) {
            width = this.pinSize;
        }
        Bitmap createBitmap = Bitmap.createBitmap((int) width, (int) (this.pinSize + this.textPaint.getTextSize()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawText(title, measureText < this.pinSize ? (this.pinSize - measureText) / 2.0f : 0.0f, this.textPaint.getTextSize(), this.textPaint);
        if (this.icon == null) {
            this.icon = ContextCompat.getDrawable(context, DrawableIds.dimenId);
        }
        int pinLeft = 0;
        if (measureText > this.pinSize) {
            // Integer arithmetic here, since drawable bounds take ints; the offset centers the pin
            // under text that is wider than it.
            pinLeft = ((int) width - (int) this.pinSize) / 2;
        }
        int textSize = (int) this.textPaint.getTextSize();
        Drawable drawable = this.icon;
        drawable.setBounds(pinLeft, textSize, ((int) this.pinSize) + pinLeft, ((int) this.pinSize) + textSize);
        this.icon.setColorFilter(pinColor, PorterDuff.Mode.SRC_ATOP);
        this.icon.draw(canvas);
        return createBitmap;
    }
}
