/*
 * Static helpers for the support action bar, pixel sizing and bitmap loading. The title setters
 * build single-line centred TextViews, styled with Theme fonts and colours with white as the
 * fallback colour, install them as the action bar's custom view and hide the default title. Image
 * helpers first read only an image's bounds through a ResourceAccess stream, then choose a
 * power-of-two sample size or target dimensions against a 2048 by 2048 limit before a full decode.
 * Other helpers convert dp to px, compute column widening factors, scroll a list once it is laid
 * out, and detach drawable callbacks across a view tree.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.FileNotFoundException;
import java.io.InputStream;

import app.logging.Logger;

public abstract class ViewUtils {
    /**
     * Resolves the theme's action bar size attribute, following references, into whole pixels;
     * returns 0 when the theme does not define it.
     */
    public static int getActionBarSize(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(ThemeAttrs.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Uses colorKey both as the colour key and as the font id, so the subtitle key styles both
     * parts of the subtitle view.
     */
    private static TextView createTitleView(AppCompatActivity activity, String title, Theme theme, String colorKey) {
        return createTextView(activity, title, theme, colorKey, colorKey);
    }

    /**
     * A null text becomes empty, and the colour falls back to white when the theme has no entry
     * for textColor.
     */
    private static TextView createTextView(AppCompatActivity activity, String text, Theme theme, String textColor, String fontId) {
        TextView textView = new TextView(activity);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (text == null) {
            text = "";
        }
        textView.setText(text);
        theme.applyFont(textView, fontId);
        if (theme.hasColor(textColor)) {
            textView.setTextColor(theme.getColor(textColor));
        } else {
            textView.setTextColor(Color.WHITE);
        }
        return textView;
    }

    /**
     * Stacks title above subtitle in a layout filling the bar's height; the title gets zero height
     * and weight 1 so it takes whatever the subtitle leaves. The title colour uses the title key
     * when textColor is empty, while the subtitle always uses the subtitle key.
     */
    private static View createTitleSubtitleLayout(AppCompatActivity activity, Theme theme, String title, String subtitle, String textColor) {
        LinearLayout titleLayout = new LinearLayout(activity);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLayout.setLayoutParams(layoutParams);
        TextView titleView = createTextView(activity, title, theme, TextUtils.isEmpty(textColor) ? "title" : textColor, "title");
        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0f));
        titleLayout.addView(titleView);
        TextView subtitleView = createTitleView(activity, subtitle, theme, "subtitle");
        subtitleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleLayout.addView(subtitleView);
        // 4dp of vertical padding keeps the two lines off the bar's edges.
        int padding = dpToPxRounded(activity, 4);
        titleLayout.setPadding(0, padding, 0, padding);
        return titleLayout;
    }

    private static TextView createTitleOnlyView(AppCompatActivity activity, Theme theme, String title, String textColor) {
        // textColor overrides only the colour; the font always comes from the title key.
        TextView titleView = createTextView(activity, title, theme, TextUtils.isEmpty(textColor) ? "title" : textColor, "title");
        titleView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return titleView;
    }

    /**
     * Truncates toward zero: 1dp at density 1.5 gives 1, and 1.5dp at density 2.0 gives 3. Zero
     * returns 0 without reading resources.
     */
    public static int dpToPx(Context context, double dp) {
        if (dp == 0.0d) {
            return 0;
        }
        return (int) (context.getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Adds 0.5 before truncating, rounding to nearest for non-negative values, so 1dp at density
     * 1.5 gives 2.
     */
    public static int dpToPxRounded(Context context, int dp) {
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5);
    }

    /**
     * inJustDecodeBounds makes decodeStream read only the header and fill outWidth and outHeight
     * without allocating pixels; the stream is closed in finally even when decoding throws.
     */
    public static Point getImageSize(ResourceAccess messageSource, String fileId) throws FileNotFoundException {
        InputStream inputStream = null;
        try {
            inputStream = messageSource.openStream(fileId);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            return new Point(options.outWidth, options.outHeight);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * These limits, in pixels, bound every decode prepared by getBitmapOptions.
     */
    public static int getMaxImageHeight() {
        return 2048;
    }

    public static int getMaxImageWidth() {
        return 2048;
    }

    /**
     * Reads the default display's size through the window service; a null context gives a 0 by 0
     * point.
     */
    public static Point getScreenSize(Context context) {
        if (context == null) {
            return new Point();
        }
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Reads the bounds through its own stream, so a caller that decodes opens the resource again.
     * With rescale it returns options holding only target out dimensions; otherwise inSampleSize
     * is the power of two from calculateSampleSize, and any value other than 1 is logged.
     */
    public static BitmapFactory.Options getBitmapOptions(ResourceAccess messageSource, String fileId, boolean rescale) throws FileNotFoundException {
        Point imageSize = getImageSize(messageSource, fileId);
        int sampleSize;
        if (rescale) {
            // createRescaleOptions takes height before width in both pairs.
            return createRescaleOptions(imageSize.y, imageSize.x, getMaxImageHeight(), getMaxImageWidth());
        }
        sampleSize = calculateSampleSize(imageSize, getMaxImageWidth(), getMaxImageHeight(), 1);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = sampleSize;
        if (sampleSize != 1) {
            // The estimate assumes 4 bytes per pixel, in MiB: 5000x3000 is about 57MB before and,
            // at sample 4, about 3MB after.
            int prevBytes = (int) (((imageSize.x * imageSize.y) * 4) / 1048576.0f);
            Logger.info("Down sampling " + fileId + " from " + imageSize.x + "x" + imageSize.y + " (" + prevBytes + "MB) to " + (imageSize.x / sampleSize) + "x" + (imageSize.y / sampleSize) + " (" + (int) (((float) ((imageSize.x * imageSize.y) * 4)) / (sampleSize * sampleSize * 1048576.0f)) + "MB)");
        }
        return bitmapOptions;
    }

    /**
     * Always returns a power of two, which BitmapFactory applies as given. Example: 5000x3000
     * against 2048: 5000/2 = 2500 is too wide, and 5000/4 = 1250 fits, so 4.
     */
    private static int calculateSampleSize(Point imageSize, int maxWidth, int maxHeight, int prevSampleSize) {
        // An image already within both limits keeps prevSampleSize, which getBitmapOptions passes
        // as 1.
        if (imageSize.x <= maxWidth && imageSize.y <= maxHeight) {
            return prevSampleSize;
        }
        // Starts at 2 because the early return already handled images that fit unsampled.
        int sampleSize = 2;
        int halfHeight = imageSize.y / 2;
        int halfWidth = imageSize.x / 2;
        while (true) {
            if (imageSize.y / sampleSize <= maxHeight && imageSize.x / sampleSize <= maxWidth) {
                return sampleSize;
            }
            sampleSize *= 2;
        }
    }

    /**
     * Divides by the ratio of densityDpi to the 160 baseline, so 300 at 480 dpi gives 100; the
     * cast truncates.
     */
    public static int scaleForDensity(Resources resources, int size) {
        return (int) (((float) size) / (((float) resources.getDisplayMetrics().densityDpi) / 160.0f));
    }

    /**
     * Scales uniformly by the smaller ratio so the bitmap fits inside height by width with its
     * aspect kept: a 200x100 bitmap into 50 high and 80 wide uses min(0.5, 0.4) = 0.4 and becomes
     * 80x40. Drawables that are not bitmaps are returned unchanged.
     */
    public static Drawable scaleDrawable(Resources resources, Drawable image, float height, float width) {
        if (!(image instanceof BitmapDrawable)) {
            return image;
        }
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = Math.min(height / ((float) bitmapHeight), width / ((float) bitmapWidth));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return new BitmapDrawable(resources, Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false));
    }

    // Widens the columns of targetWidth that fit into contextSize.x so that they share the leftover width.
    public static double computeScaleFactor(Point contextSize, int targetWidth) {
        // Integer division is intended: multiplier is the whole number of columns. With
        // targetWidth wider than contextSize.x it is 0, and the factor is then 1.
        double multiplier = (double) (contextSize.x / targetWidth);
        if (multiplier == 0) {
            return 1.0d;
        }
        // Spreads the remainder over the columns: width 1000 and target 300 give 3 columns, 1000 %
        // 900 = 100, 100 / 3 truncates to 33, so the factor is 1 + 33/300 = 1.11.
        return 1.0d + (((double) ((int) (((double) (contextSize.x % (targetWidth * ((int) multiplier)))) / multiplier))) / ((double) targetWidth));
    }

    // Like computeScaleFactor, but reserves windowMargins around every column first.
    public static double computeScaleFactorCapped(Point contextSize, int targetWidth, int windowMargins) {
        // Starts from the column count without margins and lowers it until that many columns plus
        // one more margin than columns fit. Example: width 1000, target 300, margins 20 leaves
        // 920, 920/300 = 3 columns, and the factor is 1 + (int)(20 / 3) / 300 = 1.02.
        int magnification = contextSize.x / targetWidth;
        while (true) {
            int totalWindowless = contextSize.x - (windowMargins * (magnification + 1));
            int scale = totalWindowless / targetWidth;
            // No column fits once margins are removed, so no widening applies.
            if (scale == 0) {
                return 1.0d;
            }
            if (scale >= magnification) {
                return 1.0d + (((double) ((int) (((double) (totalWindowless % (targetWidth * magnification))) / ((double) magnification)))) / ((double) targetWidth));
            }
            // Retry example: width 950 with 3 columns leaves 870, which fits only 2; with 2
            // columns 890 remains, 890 % 600 = 290, 290 / 2 = 145, and the factor is 1 + 145/300,
            // about 1.48.
            magnification = scale;
        }
    }

    /**
     * Only outWidth and outHeight are set, as the target size, and both stay 0 when the image is
     * below both limits. The larger ratio divides both sides, so 4096x1024 has width ratio 2 and
     * becomes 2048x512.
     */
    private static BitmapFactory.Options createRescaleOptions(int imageHeight, int imageWidth, int maxHeight, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        double widthRatio = ((double) imageWidth) / ((double) maxWidth);
        double heightRatio = ((double) imageHeight) / ((double) maxHeight);
        if (widthRatio >= 1.0d || heightRatio >= 1.0d) {
            if (widthRatio > heightRatio) {
                options.outHeight = (int) Math.min(((double) imageHeight) / widthRatio, (double) maxHeight);
                options.outWidth = (int) Math.min(((double) imageWidth) / widthRatio, (double) maxWidth);
            } else {
                options.outHeight = (int) Math.min(((double) imageHeight) / heightRatio, (double) maxHeight);
                options.outWidth = (int) Math.min(((double) imageWidth) / heightRatio, (double) maxWidth);
            }
            Logger.debug("Rescaling image from " + imageWidth + "x" + imageHeight + " to " + options.outWidth + "x" + options.outHeight);
        }
        return options;
    }

    public static void scrollToPosition(final ListView listView, final int position) {
        if (position <= listView.getFirstVisiblePosition()) {
            // A target at or above the first visible row nudges the list by one pixel upward,
            // otherwise downward, before the real scroll.
            listView.smoothScrollBy(-1, 1);
        } else {
            listView.smoothScrollBy(1, 1);
        }
        // While the list height is still 0, returning true lets drawing go on and keeps the
        // listener; once laid out it removes itself, scrolls to position with a 16dp top offset
        // over 500 ms, and returns false to cancel that one draw pass.
        listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (listView.getHeight() == 0) {
                    return true;
                }
                listView.getViewTreeObserver().removeOnPreDrawListener(this);
                listView.smoothScrollToPositionFromTop(position, ViewUtils.dpToPxRounded(listView.getContext(), 16), 500);
                return false;
            }
        });
    }

    /**
     * Returns false and changes nothing for a null activity or id, a missing action bar, an
     * unavailable resource or a failed decode. On success the bar shows neither title nor custom
     * view, and a null scrimColorKey falls back to the tint key.
     */
    public static boolean setBackgroundImage(AppCompatActivity activity, ResourceAccess messageSource, String btmId, String scrimColorKey) throws FileNotFoundException {
        if (activity == null || btmId == null) {
            return false;
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return false;
        }
        Bitmap result = null;
        if (messageSource.isAvailable(btmId)) {
            InputStream is = messageSource.openStream(btmId);
            // getBitmapOptions reads the bounds through a separate stream, so this one is used
            // only for the sampled full decode.
            result = BitmapFactory.decodeStream(is, null, getBitmapOptions(messageSource, btmId, false));
            IoUtils.closeQuietly(is);
        }
        if (result == null) {
            return false;
        }
        if (scrimColorKey == null) {
            scrimColorKey = "tint";
        }
        ColorDrawable colorDrawable = new ColorDrawable(ThemeLoader.getTheme(activity).getColor(scrimColorKey));
        BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(), result);
        bitmapDrawable.setGravity(Gravity.CENTER);
        // LayerDrawable draws in array order, so the scrim colour lies under the centred bitmap.
        actionBar.setBackgroundDrawable(new LayerDrawable(new Drawable[]{colorDrawable, bitmapDrawable}));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        return true;
    }

    public static void setTitleView(AppCompatActivity appCompatActivity, Theme theme, String title, String textColor) {
        ActionBar actionBar;
        TextView titleView;
        if (appCompatActivity == null) {
            return;
        }
        actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar == null) {
            Logger.warn("Could not set title with null actionbar");
            return;
        }
        // An empty title leaves the current custom view and its display flag untouched, but the
        // default title is still hidden.
        if (TextUtils.isEmpty(title)) {
            titleView = null;
        } else {
            titleView = createTitleOnlyView(appCompatActivity, theme, title, textColor);
        }
        if (titleView != null) {
            actionBar.setCustomView(titleView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Reuses customView's own layout width and height, so it must already have layout params; it
     * is centred in the bar. A null view only hides the default title, and false is returned only
     * when there is no action bar.
     */
    public static boolean setCustomView(AppCompatActivity appCompatActivity, View customView) {
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar == null) {
            return false;
        }
        if (customView != null) {
            actionBar.setCustomView(customView, new ActionBar.LayoutParams(customView.getLayoutParams().width, customView.getLayoutParams().height, Gravity.CENTER));
            actionBar.setDisplayShowCustomEnabled(true);
        }
        actionBar.setDisplayShowTitleEnabled(false);
        return true;
    }

    public static void setTitleOrCustomView(AppCompatActivity appCompatActivity, Theme theme, String title, String subtitle, String textColor) {
        ActionBar actionBar;
        View customView;
        if (appCompatActivity == null) {
            return;
        }
        actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar == null) {
            Logger.warn("Could not set title with null actionbar");
            return;
        }
        // A subtitle selects the two-line layout even when the title is empty; with neither,
        // nothing is installed but the default title is still hidden.
        if (TextUtils.isEmpty(subtitle)) {
            customView = TextUtils.isEmpty(title) ? null : createTitleOnlyView(appCompatActivity, theme, title, textColor);
        } else {
            customView = createTitleSubtitleLayout(appCompatActivity, theme, title, subtitle, textColor);
        }
        if (customView != null) {
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * A null view is ignored; a null drawable removes the background.
     */
    public static void setBackgroundDrawable(View v, Drawable d) {
        if (v == null) {
            return;
        }
        v.setBackground(d);
    }

    /**
     * Detaches background and image drawable callbacks so the drawables stop referring to their
     * views, recursing depth-first and then emptying each group. AdapterView is not descended into
     * or emptied, because its removeAllViews throws UnsupportedOperationException.
     */
    public static void recycleViewTree(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if ((view instanceof ImageView) && ((ImageView) view).getDrawable() != null) {
            ((ImageView) view).getDrawable().setCallback(null);
        }
        if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {
            // Children are recycled before removeAllViews, so the loop sees the full child list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleViewTree(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
