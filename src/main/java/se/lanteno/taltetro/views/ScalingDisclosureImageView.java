package se.lanteno.taltetro.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that sets its measured width from its drawable's proportions, scaled by the
 * whole number of times the drawable's height fits into the measured height.
 */
public class ScalingDisclosureImageView extends AppCompatImageView {

    public ScalingDisclosureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        int contentHeight = d.getIntrinsicHeight();
        int contentWidth = d.getIntrinsicWidth();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Drawables without an intrinsic size report -1, which keeps the width measured by super.
        if (contentHeight > 0 && contentWidth > 0) {
            int padDiff = getPaddingTop() - getPaddingLeft();
            int scaleNumerator = contentWidth;
            int scaleDenominator = contentHeight;
            // Integer division. For a 24x40 drawable in a 100px height, the factor is 4 and the
            // width is 160 - (paddingTop - paddingLeft). A height below 24 gives a factor of 0, so
            // the width becomes -padDiff.
            int scaleFactor = height / scaleDenominator;
            width = (scaleFactor * scaleNumerator) - padDiff;
        }
        setMeasuredDimension(width, height);
    }
}
