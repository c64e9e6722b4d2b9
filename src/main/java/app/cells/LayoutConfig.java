/*
 * Turns a JSON layout config into sizes, padding, corner radii, theme, border, clickability and
 * aspect ratio, then pushes them onto Android views. The constructor converts dp values to pixels
 * and records bounded sizes written as "<n"/">n". apply() then sets layout params, builds the
 * background (theme drawable, optional ripple, optional stroked border layer), rounds corners,
 * sets padding and tags the view. Because the border adds its width to the stored padding, apply()
 * runs applyTheme before setPadding. measure() is a later hook that clamps a measured size to the
 * bounds and hands back exact specs.
 */
package app.cells;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.core.view.ViewKt;

import java.util.regex.Pattern;

import app.core.Theme;
import app.core.ViewUtils;
import app.core.ResourceIds2;

import taltetro.binding.ClickTracker;

import app.logging.Logger;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LayoutConfig {
    private int width;
    private int height;

    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;

    /**
     * Corner radii are kept in dp as configured; the *Px helpers convert them when a Context is
     * available.
     */
    private final int cornerTopLeft;
    private final int cornerTopRight;
    private final int cornerBottomRight;
    private final int cornerBottomLeft;

    private JSONObject theme;
    private JSONObject border;

    /**
     * Width divided by height from an "x:y" string. Zero means no usable ratio.
     */
    private float aspectRatio;
    private boolean clickable;
    private boolean excluded = false;
    private final String layoutName;
    /**
     * True when the raw size string starts with '<' or '>'. In that case the stored dimension is
     * WRAP_CONTENT and the real limits live in the bounds pairs.
     */
    private final boolean heightBounded;
    private final boolean widthBounded;
    /**
     * Holds (min, max) in pixels, where -1 means no limit on that side.
     */
    private Pair widthBounds = new Pair(-1, -1);
    private Pair heightBounds = new Pair(-1, -1);

    /**
     * Zero-width lookaheads split the string just before each '<' or '>' and keep the bracket. For
     * example, ">10<200" splits into ">10" and "<200".
     */
    private static final Pattern BRACKET_PATTERN = Pattern.compile("(?=<)|(?=>)");

    public LayoutConfig(Context context, JSONObject config) {
        // Layout name
        layoutName = config.optString("name",  null);
        // Set height and width as pixels NumberOrString
        this.height = parseDimension(context, config, "height");

        // heightbounds
        String heightString = config.optString("height");
        // Bounds are parsed here, after parseDimension has already mapped the bounded string to
        // WRAP_CONTENT.
        heightBounded = heightString != null && (heightString.startsWith("<") || heightString.startsWith(">"));
        if (heightBounded) {
            heightBounds = parseBounds(heightString, context);
        }

        this.width = parseDimension(context, config, "width");

        // widthbounds
        String widthString = config.optString("width");
        widthBounded = widthString != null && (widthString.startsWith("<") || widthString.startsWith(">"));
        if (widthBounded) {
            widthBounds = parseBounds(widthString, context);
        }

        // set padding as pixels
        JSONObject padding = config.optJSONObject("padding");
        // An object gives per-side padding, with 0 for any side left out. Otherwise a single
        // number is applied to all four sides, and -1 serves as the marker for no padding key.
        if(null != padding) {
            this.paddingTop = ViewUtils.dpToPx(context, padding.optDouble("top", 0));
            this.paddingBottom = ViewUtils.dpToPx(context, padding.optDouble("bottom", 0));
            this.paddingLeft = ViewUtils.dpToPx(context, padding.optDouble("left", 0));
            this.paddingRight = ViewUtils.dpToPx(context, padding.optDouble("right", 0));
        } else {
            double value = config.optDouble("padding", -1);
            if (value != -1) {
                int padValue = ViewUtils.dpToPx(context, value);
                this.paddingTop = padValue;
                this.paddingBottom = padValue;
                this.paddingLeft = padValue;
                this.paddingRight = padValue;
            }
        }

        // set corner radii in pixels
        JSONObject corner = config.optJSONObject("cornerradius");
        // A plain number applies to every corner. An object sets each corner separately, with 0
        // for any corner not given.
        if (corner == null) {
            int cornerAll = config.optInt("cornerradius", 0);
            this.cornerTopLeft = cornerAll;
            this.cornerTopRight = cornerAll;
            this.cornerBottomRight = cornerAll;
            this.cornerBottomLeft = cornerAll;
        } else {
            this.cornerTopLeft = corner.optInt("topleft", 0);
            this.cornerTopRight = corner.optInt("topright", 0);
            this.cornerBottomLeft = corner.optInt("bottomleft", 0);
            this.cornerBottomRight = corner.optInt("bottomright", 0);
        }

        // Set theme and border properties
        this.theme = config.optJSONObject("theme");
        // The border config lives inside the theme. putBorderAttr can create it later.
        if (this.theme != null) {
            this.border = this.theme.optJSONObject("border");
        }

        // default click value is false
        this.clickable = config.optBoolean("clickable", false);

        // This must come after height and width are set, because the ratio is only kept when one
        // of them is 0.
        setAspectRatio(config.optString("aspectratio"));
    }

    /**
     * Returns a numeric value converted from dp to px. The strings "fill" and "wrap" map to
     * MATCH_PARENT and WRAP_CONTENT, and a bounded "<n"/">n" string also maps to WRAP_CONTENT. A
     * missing key or any other string falls through to -3.
     */
    protected static int parseDimension(Context context, JSONObject config, String name) {
        try {
            return ViewUtils.dpToPx(context, config.getDouble(name));
        } catch (JSONException e) {
            try {
                String s = config.getString(name);
                if ("fill".equals(s)) {
                    return ViewGroup.LayoutParams.MATCH_PARENT;
                } else if ("wrap".equals(s)) {
                    return ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (s != null && (s.startsWith("<") || s.startsWith(">"))) {
                    return ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            } catch (JSONException ignored) {
            }
        }
        return -3;
    }

    /**
     * Reads "<n" as the max and ">n" as the min, each in dp rounded to px. Parts without a bracket
     * are ignored, and if a bracket repeats, the last one wins. A non-integer number throws
     * NumberFormatException out of the constructor.
     */
    private Pair parseBounds(String boundsString, Context context) {
        String[] parts = BRACKET_PATTERN.split(boundsString);
        int min = -1;
        int max = -1;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith("<")) {
                max = ViewUtils.dpToPxRounded(context, Integer.parseInt(parts[i].substring(1)));
            } else if (parts[i].startsWith(">")) {
                min = ViewUtils.dpToPxRounded(context, Integer.parseInt(parts[i].substring(1)));
            }
        }
        return new Pair(min, max);
    }

    /**
     * When both drawables exist, the border is layered above the background. When neither exists,
     * the view's background is left untouched.
     */
    private void applyBackground(View object, Drawable background, Drawable border) {
        if (background != null && border != null) {
            ViewUtils.setBackgroundDrawable(object, new LayerDrawable(new Drawable[]{background, border}));
        } else if (background != null) {
            ViewUtils.setBackgroundDrawable(object, background);
        } else if (border != null) {
            ViewUtils.setBackgroundDrawable(object, border);
        }
    }

    /**
     * The mask gives the ripple the same rounded outline as the configured corners. The background
     * may be null, which leaves a ripple with no content drawable.
     */
    private Drawable createRipple(Context context, Drawable background, int actionColor) {
        // A single empty state set matches every state, so actionColor is used whatever state the
        // view is in.
        ColorStateList colors = new ColorStateList(new int[][]{new int[]{}}, new int[]{actionColor});
        ShapeDrawable mask;
        if (hasCorners()) {
            mask = new ShapeDrawable(new RoundRectShape(cornerRadii(context), null, null));
        } else {
            mask = new ShapeDrawable(new RectShape());
        }
        return new RippleDrawable(colors, background, mask);
    }

    /**
     * Only views implementing Shapeable get the radii, given in px.
     */
    private void applyCornerRadius(View object) {
        if (hasCorners()
                && object instanceof Shapeable) {
            ShapeAppearanceModel model = ((Shapeable) object).getShapeAppearanceModel()
                    .toBuilder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, topLeftPx(object.getContext()))
                    .setTopRightCorner(CornerFamily.ROUNDED, topRightPx(object.getContext()))
                    .setBottomRightCorner(CornerFamily.ROUNDED, bottomRightPx(object.getContext()))
                    .setBottomLeftCorner(CornerFamily.ROUNDED, bottomLeftPx(object.getContext()))
                    .build();
            ((Shapeable) object).setShapeAppearanceModel(model);
        }
    }

    /**
     * Only a PaintDrawable background gets rounded, and clipping to the outline then makes the
     * view's content follow those corners. Any other background only logs a message.
     */
    private void applyClipRadius(View object, Drawable background) {
        if (hasCorners()) {
            if (background != null && background instanceof PaintDrawable) {
                PaintDrawable paintBackground = (PaintDrawable) background;
                paintBackground.setCornerRadii(cornerRadii(object.getContext()));
                object.setClipToOutline(true);
            } else {
                Logger.log("Corner radius is only supported when background is a color");
            }
        }
    }

    /**
     * Applies only when the keyed tag is absent, so the first LayoutConfig applied to a view stays
     * attached to it.
     */
    private void tagView(View view) {
        if (view.getTag(ResourceIds2.layoutConfigTag) == null) {
            view.setTag(ResourceIds2.layoutConfigTag, this);
        }
    }

    private float[] cornerRadii(Context context) {
        return insetCornerRadii(context, 0);
    }

    /**
     * Produces the eight-value x/y array in the order top-left, top-right, bottom-right,
     * bottom-left. For example, top-left of 8dp at density 2 with offset 3 gives 16 − 3 = 13 for
     * both entries.
     */
    private float[] insetCornerRadii(Context context, int offset) {
        float tl = topLeftPx(context) - offset;
        float tr = topRightPx(context) - offset;
        float br = bottomRightPx(context) - offset;
        float bl = bottomLeftPx(context) - offset;
        return new float[]{tl, tl, tr, tr, br, br, bl, bl};
    }

    /**
     * Builds a stroked outline from the border's "color" (default black, resolved through the
     * theme) and "width" in dp (default 0).
     */
    private Drawable createBorderDrawable(View object, Theme theme) {
        String borderColor = "black";
        int borderWidth = 0;

        if (border != null) {
            borderColor = border.optString("color", "black");
            borderWidth = border.optInt("width", 0);
        }

        int borderWidthPx = ViewUtils.dpToPxRounded(object.getContext(), borderWidth);
        // A stroke is drawn centred on the shape's edge. Insetting the layer and shrinking the
        // radii by half the width keeps the whole stroke inside the view and concentric with the
        // background corners. For example, 3dp at density 2 gives 6px and an inset of 3.
        int halfWidth = borderWidthPx / 2;

        RectShape borderShape;
        if (hasCorners()) {
            borderShape = new RoundRectShape(insetCornerRadii(object.getContext(), halfWidth), null, null);
        } else {
            borderShape = new RectShape();
        }

        ShapeDrawable shape = new ShapeDrawable(borderShape);
        Paint paint = shape.getPaint();
        paint.setColor(theme.getColorOr(borderColor, Color.BLACK));
        paint.setStrokeWidth(borderWidthPx);
        paint.setStyle(Paint.Style.STROKE);

        LayerDrawable layer = new LayerDrawable(new Drawable[]{shape});
        layer.setLayerInset(0, halfWidth, halfWidth, halfWidth, halfWidth);

        // Each call adds the border width to the stored padding, so content does not draw under
        // the stroke. apply() must therefore set padding only after applyTheme.
        paddingLeft += borderWidthPx;
        paddingTop += borderWidthPx;
        paddingRight += borderWidthPx;
        paddingBottom += borderWidthPx;

        return layer;
    }


    private float bottomLeftPx(Context context) {
        return ViewUtils.dpToPxRounded(context, cornerBottomLeft);
    }

    private float bottomRightPx(Context context) {
        return ViewUtils.dpToPxRounded(context, cornerBottomRight);
    }

    private float topLeftPx(Context context) {
        return ViewUtils.dpToPxRounded(context, cornerTopLeft);
    }

    private float topRightPx(Context context) {
        return ViewUtils.dpToPxRounded(context, cornerTopRight);
    }

    /**
     * A single non-zero corner is enough for rounded shapes, masks and clipping to be used.
     */
    private boolean hasCorners() {
        return cornerTopLeft != 0
                || cornerTopRight != 0
                || cornerBottomLeft != 0
                || cornerBottomRight != 0;
    }

    /**
     * A ratio is kept only if the string is non-empty, neither dimension is WRAP_CONTENT, and
     * exactly one of them is 0, to be derived from the other. For example, width 0 and height 300
     * with "16:9" gives 16 / 9 ≈ 1.78. A malformed number is logged, and the result is 0.
     */
    private static float parseAspectRatio(String ratio, int height, int width) {
        // Aspect ratio must be given as "x:x" (e.g. "16:9").
        // One value must be zero.
        if (!TextUtils.isEmpty(ratio) && height != ViewGroup.LayoutParams.WRAP_CONTENT && width != ViewGroup.LayoutParams.WRAP_CONTENT &&
                (height == 0 || width == 0)) {
            String[] parts = ratio.split(":");
            if (parts.length == 2) {
                try {
                    float x = Float.parseFloat(parts[0]);
                    float y = Float.parseFloat(parts[1]);
                    return x / y;
                } catch (NumberFormatException e) {
                    Logger.error(e, "Failed to resolve aspect ratio from configured value: %s", ratio);
                }
            }
        }

        // defaults to an aspect ratio that is not "supposed" to be used
        return 0;
    }

    /**
     * The ratio is computed from the current height and width, so call this after
     * setHeight/setWidth to re-evaluate it.
     */
    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = parseAspectRatio(aspectRatio, height, width);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    protected void setHeight(int height){
        this.height = height;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    protected void setWidth(int width){
        this.width = width;
    }

    /**
     * This creates the border object if it is absent. The border is only drawn by applyTheme,
     * which does nothing while theme is null.
     */
    public void putBorderAttr(String key, String value) throws JSONException {
        if (this.border == null) {
            this.border = new JSONObject();
        }
        this.border.put(key, value);
    }

    /**
     * Creates the theme object on first use, so a config without a "theme" key can still receive
     * theme attributes.
     */
    public void putThemeAttr(String key, String value) throws JSONException {
        if (this.theme == null) {
            this.theme = new JSONObject();
        }
        this.theme.put(key, value);
    }

    /**
     * The plain tag gets the layout name, and the keyed tag gets this config.
     */
    public void apply(View object, ViewGroup.LayoutParams layoutParams, Theme appTheme) {
        object.setTag(layoutName);
        applySize(object, layoutParams);
        applyTheme(object, appTheme);
        applyCornerRadius(object);
        // Padding is set after applyTheme so that any border width added there is included.
        object.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        applyClickable(object);
        tagView(object);
    }

    public void applyClickable(View object) {
        ClickTracker.setTracking(object, this.clickable);
    }

    /**
     * Visibility is not part of apply(), so callers invoke this separately.
     */
    public void applyExcluded(View object) {
        ViewKt.setVisible(object, !excluded);
    }

    /**
     * The caller's params object is changed in place and then assigned to the view.
     */
    public void applySize(View object, ViewGroup.LayoutParams layoutParams) {
        layoutParams.height = height;
        layoutParams.width = width;
        object.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing without a theme. The background comes from the app theme by name. The ripple
     * wraps that background, or nothing if it failed or was absent, and the border is layered on
     * top. Each malformed part is logged and skipped without blocking the others.
     */
    public void applyTheme(View object, Theme appTheme) {
        if (this.theme != null) {
            Drawable background = null;
            if (this.theme.has("background")) {
                try {
                    background = appTheme.getBackground(object.getContext(), this.theme.getString("background"));
                    applyClipRadius(object, background);
                } catch (JSONException ex) {
                    Logger.error(ex, "Invalid theme config. Ignoring background for theme: %s", this.theme);
                }
            }
            if (this.theme.has("actioncolor")) {
                try {
                    // The ripple takes whatever background was resolved above as its content, so
                    // the ripple draws over the themed background.
                    background = createRipple(object.getContext(), background, appTheme.getColor(this.theme.getString("actioncolor")));
                } catch (JSONException ex) {
                    Logger.error(ex, "Invalid theme config. Ignoring actioncolor for theme: %s", this.theme);
                }
            }

            Drawable borderDrawable = null;
            if (this.border != null) {
                borderDrawable = createBorderDrawable(object, appTheme);
            }
            applyBackground(object, background, borderDrawable);

            // Shadow effects
            if (this.theme.has("shadow")) {
                try {
                    JSONObject shadowProperties = this.theme.getJSONObject("shadow");
                    // Elevation
                    int elevation = shadowProperties.optInt("elevation", 0);
                    // Elevation is given in dp and defaults to 0.
                    object.setElevation(ViewUtils.dpToPxRounded(object.getContext(), elevation));

                    // Colors
                    if (shadowProperties.has("color") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // One colour is used for both spot and ambient shadows. These setters
                        // exist only from API 28, hence the version check.
                        int shadowColor = appTheme.getColor(shadowProperties.optString("color"));
                        object.setOutlineSpotShadowColor(shadowColor);
                        object.setOutlineAmbientShadowColor(shadowColor);
                    }
                } catch (JSONException ex) {
                    Logger.error(ex, "Invalid theme config. Ignoring shadow for theme: %s", this.theme);
                }
            }
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getHeight(){
        return this.height;
    }

    protected String getLayoutName() { return this.layoutName; }

    public JSONObject getTheme() {
        return this.theme;
    }

    public int getWidth(){
        return this.width;
    }

    public boolean getExcluded() {
        return excluded;
    }

    /**
     * Returns EXACTLY width and height specs when the view's measured size falls outside its
     * bounds or past an AT_MOST limit. It returns null if nothing changed or no bounds are set. An
     * EXACTLY parent spec leaves that dimension as measured.
     */
    public Pair measure(View view, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        if (heightBounded || widthBounded) {
            int height = view.getMeasuredHeight();
            int heightMode = MeasureSpec.getMode(parentHeightMeasureSpec);
            if (heightMode != MeasureSpec.EXACTLY) {
                // The min is applied before the max, so when min > max the max wins. The default
                // min of -1 never changes the height.
                if (view.getMeasuredHeight() < (int) heightBounds.first) {
                    height = (int) heightBounds.first;
                }
                if ((int) heightBounds.second > -1 && view.getMeasuredHeight() > (int) heightBounds.second) {
                    height = (int) heightBounds.second;
                }
                int heightSize = MeasureSpec.getSize(parentHeightMeasureSpec);
                // The parent's AT_MOST limit overrides the bounds. For example, with min 100, a
                // measured height of 50 and AT_MOST 80, the height becomes 100 and then 80.
                if (heightMode == MeasureSpec.AT_MOST) {
                    if (height > heightSize) {
                        height = heightSize;
                    }
                }
            }
            int width = view.getMeasuredWidth();
            int widthMode = MeasureSpec.getMode(parentWidthMeasureSpec);
            if (widthMode != MeasureSpec.EXACTLY) {
                if (view.getMeasuredWidth() < (int) widthBounds.first) {
                    width = (int) widthBounds.first;
                }
                if ((int) widthBounds.second > -1 && view.getMeasuredWidth() > (int) widthBounds.second) {
                    width = (int) widthBounds.second;
                }
                int widthSize = MeasureSpec.getSize(parentWidthMeasureSpec);
                if (widthMode == MeasureSpec.AT_MOST) {
                    if (width > widthSize) {
                        width = widthSize;
                    }
                }
            }
            // Both specs are returned together even if only one dimension changed, and the
            // unchanged one keeps its measured value.
            if (height != view.getMeasuredHeight() || width != view.getMeasuredWidth()) {
                int newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                int newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                return new Pair<>(newWidthSpec, newHeightSpec);
            }
        }
        return null;
    }
}
