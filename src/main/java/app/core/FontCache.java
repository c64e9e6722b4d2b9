/*
 * Loads every asset under fonts as a Typeface when constructed and serves them by asset file name;
 * unknown names return null. Construction throws IOException if the asset folder cannot be listed.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FontCache {
    private Map fontMap;

    public FontCache(Context context) throws IOException {
        this.fontMap = new HashMap();
        for (String assetName : Arrays.asList(context.getResources().getAssets().list("fonts"))) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetName);
            if (typeface != null) {
                this.fontMap.put(assetName, typeface);
            }
        }
    }

    public Typeface getTypeface(String fontName) {
        return (Typeface) this.fontMap.get(fontName);
    }
}
