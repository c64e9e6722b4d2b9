/*
 * A ListView that works as a nested-scrolling child by handing every NestedScrollingChild call to
 * a NestedScrollingChildHelper. The helper passes its pre-scroll, scroll and fling steps to the
 * nearest accepting nested-scrolling parent. Nested scrolling is enabled when the view is built.
 * Touches landing above the first row are not handled, so they do not scroll the list.
 */
package se.lanteno.taltetro.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.core.view.NestedScrollingChildHelper;

public class ParallaxListView extends ListView {
    /**
     * Nested-scroll state for this view, created in the constructor and used by every
     * nested-scroll override.
     */
    private NestedScrollingChildHelper nestedHelper;

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNestedHelper();
    }

    /**
     * Runs in the only constructor, so the helper is ready before any nested-scroll call reaches
     * it.
     */
    private void initNestedHelper() {
        nestedHelper = new NestedScrollingChildHelper(this);
        nestedHelper.setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches at or below the top of the first attached row reach ListView handling. With
        // that row at y 300, a touch at y 120 returns false and goes back to the parent; an empty
        // list returns false for every touch.
        if (getChildCount() > 0 && getChildAt(0).getY() <= event.getY()) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll();
    }
}
