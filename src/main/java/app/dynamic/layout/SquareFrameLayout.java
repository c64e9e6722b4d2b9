/*
 * `FrameLayout` that measures itself square, passing the single spec that
 * `MeasureSpecUtil.measureSquare` derives from both incoming specs as both width and height.
 */
package app.dynamic.layout;

import android.content.Context;
import android.widget.FrameLayout;

import app.measure.MeasureSpecUtil;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int resultSpec = MeasureSpecUtil.measureSquare(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(resultSpec, resultSpec);
    }
}
