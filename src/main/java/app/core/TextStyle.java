package app.core;

import android.content.Context;
import android.graphics.Typeface;

import org.json.JSONObject;

/**
 * A named font of the theme: typeface from the "fonts" assets, size in sp and an optional shadow
 * whose color is a theme color key.
 */
public class TextStyle {

    private final Typeface typeface;
    private final float size;
    private final String shadowColor;
    private final float shadowDx;
    private final float shadowDy;
    private final float shadowRadius;

    private TextStyle(Typeface typeface, float size, String shadowColor, float shadowDx, float shadowDy, float shadowRadius) {
        this.typeface = typeface;
        this.size = size;
        this.shadowColor = shadowColor;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowRadius = shadowRadius;
    }

    /**
     * Keys: "font" (file name in the fonts assets), "size" (sp, default 14), "shadowColor",
     * "shadowDx", "shadowDy" and "shadowRadius". An unknown font gives the default typeface.
     */
    public static TextStyle fromJson(Context context, FontCache cache, JSONObject json) {
        Typeface typeface = cache.getTypeface(json.optString("font"));
        return new TextStyle(typeface != null ? typeface : Typeface.DEFAULT,
                (float) json.optDouble("size", 14),
                json.optString("shadowColor", null),
                (float) json.optDouble("shadowDx", 0),
                (float) json.optDouble("shadowDy", 0),
                (float) json.optDouble("shadowRadius", 0));
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public float getSize() {
        return size;
    }

    public boolean hasShadow() {
        return shadowColor != null;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }
}
