package app.measure;

import android.view.View.MeasureSpec;

/**
 * Measure specs for square views.
 */
public abstract class MeasureSpecUtil {

    public static int measureSquare(int widthMeasureSpec, int heightMeasureSpec) {
        return squareMeasureSpec(widthMeasureSpec, heightMeasureSpec, false);
    }

    /**
     * An exact spec for the smaller side, or the larger one when larger is set. A side without a
     * limit (UNSPECIFIED) takes the other side's size.
     */
    public static int squareMeasureSpec(int widthMeasureSpec, int heightMeasureSpec, boolean larger) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = height;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = width;
        } else {
            size = larger ? Math.max(width, height) : Math.min(width, height);
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }
}
