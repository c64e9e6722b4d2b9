/*
 * Size helpers: aspectRatio divides as floats, so 1920x1080 gives about 1.778; swapDimensions
 * returns the same instance when not swapped.
 */
package app.utils;

import android.util.Size;

public abstract class SizeUtils {

    public static final float aspectRatio(Size size) {
        return (float) size.getWidth() / (float) size.getHeight();
    }

    public static final Size swapDimensions(Size size, boolean swapped) {
        return swapped ? new Size(size.getHeight(), size.getWidth()) : size;
    }

}
