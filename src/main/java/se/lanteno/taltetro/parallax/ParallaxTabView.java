/*
 * A LinearLayout whose top padding does not take touches, with a setter that applies a background
 * Drawable through ViewUtils.
 */
package se.lanteno.taltetro.parallax;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.core.ViewUtils;

public class ParallaxTabView extends LinearLayout {
    public ParallaxTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The content's top edge on screen is paddingTop minus scrollY: with paddingTop 120 and
        // scrollY 0, a touch at y 80 returns false and goes back to the parent.
        if (getPaddingTop() - getScrollY() <= event.getY()) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public void setTabBackground(Drawable background) {
        ViewUtils.setBackgroundDrawable(this, background);
    }
}
