package app.util;

import android.content.Context;

/**
 * The image scale that suits the screen, the density rounded: 2 picks name@2x.png, 3 name@3x.png.
 */
public abstract class ScreenDensity {

    public static int getDensityBucket(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.max(1, Math.round(density));
    }
}
