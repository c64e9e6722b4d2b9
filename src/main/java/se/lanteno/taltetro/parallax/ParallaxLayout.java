/*
 * Lays out a header (child 0) and a content view (child 1), and acts as a nested-scrolling parent
 * that slides and zooms the header as the view given to setListView scrolls. With parallax active,
 * the content is laid out over the header and the list view is translated down. An upward scroll
 * first slides the list over the header, which moves at half speed. When zoom is on, overscroll at
 * the top scales the header up. Finger pulls and fling overscroll are tracked by separate flags
 * and snap back in a 150 ms animation whose end resets the pull. Listeners hear every content
 * translation and each snap-back start and end.
 */
package se.lanteno.taltetro.parallax;

import static androidx.core.view.ViewCompat.TYPE_NON_TOUCH;
import static androidx.core.view.ViewCompat.TYPE_TOUCH;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import app.widget.ParallaxListener;

public class ParallaxLayout extends FrameLayout implements NestedScrollingParent2, Animator.AnimatorListener {
    private NestedScrollingParentHelper nestedHelper;
    /**
     * Set while a snap-back runs; meanwhile nested scrolls are ignored and pre-scrolls are fully
     * consumed.
     */
    private boolean animating;
    /**
     * Lets fling (non-touch) scroll steps through. It is set when a fling nested scroll starts and
     * cleared when one stops or a snap-back begins.
     */
    private boolean allowScroll;
    /**
     * Current pull distance in pixels that drives the header scale, from 0 up to
     * getMaxOverscroll().
     */
    private int overscrollAmount = 0;
    /**
     * Header height from the last onMeasure. All translations and scales are relative to it, so it
     * is 0 until the first measure.
     */
    private int headerHeight;
    /**
     * How far the list has slid over the header, normally zero or negative. The header sits at
     * half this value, and the list at headerHeight plus this value, floored at 0.
     */
    private int scrollOffset = 0;
    private ViewGroup listView;
    private int scrollPage = 0;
    /**
     * topPulled marks a finger pull past the top; bottomPulled marks fling overscroll at the top.
     * Either one makes pre-scrolls shrink the pull instead of sliding the header.
     */
    private boolean topPulled;
    private boolean bottomPulled;
    private LinkedList<ParallaxListener> listeners = new LinkedList<>();
    /**
     * Saved scroll offsets, keyed by page number as Integer.
     */
    private HashMap pageOffsets = new HashMap();
    private boolean zoomEnabled = false;
    private boolean parallaxEnabled = false;

    public ParallaxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNestedHelper();
    }

    private void initNestedHelper() {
        nestedHelper = new NestedScrollingParentHelper(this);
    }

    /**
     * width and height are sizes, not edges: the child is offset by its left and top margins and
     * keeps the given size.
     */
    private void layoutWithMargins(View child, int left, int top, int width, int height) {
        MarginLayoutParams margins = (MarginLayoutParams) child.getLayoutParams();
        left = left + margins.leftMargin;
        top = top + margins.topMargin;
        child.layout(left, top, width + left, height + top);
    }

    private boolean isParallaxActive() {
        return parallaxEnabled && this.listView != null;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    /**
     * The list animation in animateHeaderBack has this layout as listener, so this runs when it
     * ends. Resetting through setContentTranslation also tells listeners the final position.
     * topPulled is left for onStopNestedScroll to clear.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        Iterator l = this.listeners.iterator();

        while (l.hasNext()) {
            ((ParallaxListener) l.next()).onHeaderAnimationEnd();
        }

        setContentTranslation(this.headerHeight);

        if (this.bottomPulled) {
            this.bottomPulled = false;
        }

        this.animating = false;
        this.overscrollAmount = 0;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    /**
     * Snaps a pull back only when idle, zoom is on and some pull flag is set. A touch stop (type
     * 0) is skipped while a fling pull is live. allowScroll is dropped, so later fling steps are
     * consumed by onNestedPreScroll.
     */
    private void animateHeaderBack(int type) {
        if (this.animating == false && this.getZoomEnabled()) {
            if ((type != 0) || (this.bottomPulled != true)) {
                if ((this.topPulled == true) || (this.bottomPulled == true)) {
                    this.animating = true;
                    this.allowScroll = false;
                    ViewPropertyAnimator p = this.getHeaderView().animate().setDuration((long) 150).scaleX(1F).scaleY(1F).translationY(0F);
                    p.start();
                    Iterator l = this.listeners.iterator();

                    while (l.hasNext()) {
                        ((ParallaxListener) l.next()).onHeaderAnimationStart();
                    }

                    // Only this animation has a listener, so its end alone triggers
                    // onAnimationEnd.
                    this.listView.animate().setDuration((long) 150).translationY((float) this.headerHeight)
                            .setListener(this).start();
                }
            }
        }
    }

    private View getContentView() {
        return this.getChildAt(1);
    }

    private View getHeaderView() {
        return this.getChildAt(0);
    }

    /**
     * A finger pull may reach three header heights; a fling pull may reach three tenths of one.
     * With headerHeight 300 that is 900 or 90 pixels; integer division makes 301 give 90 as well.
     */
    private int getMaxOverscroll() {
        return this.topPulled ? (this.headerHeight * 3) : (this.headerHeight * 3 / 10);
    }

    private void setContentTranslation(int translation) {
        this.listView.setTranslationY((float) translation);
        Iterator l = this.listeners.iterator();

        while (l.hasNext()) {
            ((ParallaxListener) l.next()).onContentTranslated(translation);
        }
    }

    /**
     * Integer halving truncates toward zero (-101 gives -50). With headerHeight 300 and
     * scrollOffset -100, the header sits at -50 and the content at 200; at -350 the content sits
     * at 0.
     */
    private void updateHeaderTranslation() {
        View header = this.getHeaderView();
        header.setTranslationY((float) (this.scrollOffset / 2));
        int yoffset = this.headerHeight + this.scrollOffset;
        this.setContentTranslation(yoffset < 0 ? 0 : yoffset);
    }

    public void addListener(ParallaxListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Receives the scroll the child could not use. A negative leftover (pulling past the top)
     * grows the pull while zoom is on; a positive leftover is added to scrollOffset.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (this.animating == false) {
            // Type 1 is TYPE_NON_TOUCH, so fling leftovers count only while allowScroll is set.
            if ((type != 1) || (this.allowScroll == true)) {
                if (this.isParallaxActive() == false) {
                    return;
                }

                View header = this.getHeaderView();

                // A zero height would make the scale factor below divide by zero, so pulls are
                // dropped until the header has a size.
                if (header == null || header.getHeight() == 0) {
                    this.topPulled = false;
                    this.bottomPulled = false;
                    return;
                }

                if ((dyUnconsumed < 0) && (this.getZoomEnabled())) {
                    // Pulling past the top means the header is fully shown, so the slide offset is
                    // zeroed.
                    this.scrollOffset = 0;

                    if ((type == TYPE_TOUCH) && (this.topPulled == false)) {
                        this.topPulled = true;
                    } else if ((type == TYPE_NON_TOUCH) && (this.bottomPulled == false)) {
                        this.bottomPulled = true;
                    }

                    // Flings pull at a quarter of the leftover and fingers at half. Integer
                    // division truncates: a fling leftover of -3 adds nothing, while a touch
                    // leftover of -40 adds 20.
                    if (TYPE_NON_TOUCH == type) {
                        this.overscrollAmount -= dyUnconsumed / 4;
                    } else {
                        this.overscrollAmount -= dyUnconsumed / 2;
                    }

                    if (this.overscrollAmount > this.getMaxOverscroll()) {
                        this.overscrollAmount = this.getMaxOverscroll();

                        // A fling that hits the cap snaps back at once; a finger pull stays at the
                        // cap until the touch stops.
                        if (type == TYPE_NON_TOUCH) {
                            this.animateHeaderBack(type);
                        }
                    }

                    // Example: with headerHeight 300 and overscrollAmount 150, the header scales
                    // to 1.5 and moves down 75, and the content is translated to 450.
                    float headerFactor = 1F + ((float) this.overscrollAmount / this.headerHeight);
                    header.setScaleX(headerFactor);
                    header.setScaleY(headerFactor);
                    header.setTranslationY((this.overscrollAmount / 2));
                    this.setContentTranslation(this.headerHeight + this.overscrollAmount);
                } else if (dyUnconsumed > 0) {
                    // Added without clamping and without repositioning the header or content.
                    this.scrollOffset += dyUnconsumed;
                }
            }
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedHelper.getNestedScrollAxes();
    }

    @Override
    public boolean onStartNestedScroll(View child, @NonNull View target, int axes, int type) {
        // axes must equal SCROLL_AXIS_VERTICAL exactly, so a request that includes the horizontal
        // axis is declined.
        if (axes == ViewCompat.SCROLL_AXIS_VERTICAL) {
            if (type == TYPE_NON_TOUCH) {
                this.allowScroll = true;
            }

            return true;
        }

        return false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        nestedHelper.onNestedScrollAccepted(child, target, axes, type);
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        nestedHelper.onStopNestedScroll(target, type);
        // Runs before the flags below are cleared, because animateHeaderBack needs a pull flag
        // still set.
        this.animateHeaderBack(type);

        if (type == TYPE_TOUCH) {
            this.topPulled = false;
        } else if (type == TYPE_NON_TOUCH) {
            this.bottomPulled = false;
            this.allowScroll = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int width, int height) {
        // Any other child count gets plain FrameLayout layout and no parallax positioning.
        if (this.getChildCount() != 2) {
            super.onLayout(changed, left, top, width, height);
            return;
        }

        View header = this.getHeaderView();
        View content = this.getContentView();
        this.layoutWithMargins(header, 0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        // Active parallax places the content at the top, under the header, and translation pushes
        // it down; otherwise the content sits below the header.
        if (isParallaxActive()) {
            this.layoutWithMargins(content, 0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        } else {
            this.layoutWithMargins(content, 0, header.getMeasuredHeight(), content.getMeasuredWidth(), content.getMeasuredHeight());
        }

        // During a pull the zoom transforms are left alone. Otherwise the slide is reapplied after
        // layout, here with float halving (-101 gives -50.5).
        if (isParallaxActive() && this.topPulled == false && this.bottomPulled == false) {
            this.getHeaderView().setTranslationY((float) this.scrollOffset / 2F);
            float yoffset = (float) this.headerHeight + (float) this.scrollOffset;
            this.setContentTranslation(yoffset < 0F ? 0 : (int) yoffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.getChildCount() != 2) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            return;
        }

        this.measureChild(this.getHeaderView(), widthMeasureSpec, heightMeasureSpec);
        // Refreshed on every measure, so a resized header changes all later offsets.
        this.headerHeight = this.getHeaderView().getMeasuredHeight();

        // With parallax the content overlaps the header and gets the full height; otherwise the
        // header height counts as already used.
        if (isParallaxActive()) {
            this.measureChild(this.getContentView(), widthMeasureSpec, heightMeasureSpec);
        } else {
            this.measureChildWithMargins(this.getContentView(), widthMeasureSpec, 0, heightMeasureSpec,
                    this.getHeaderView().getMeasuredHeight());
        }

        // The reported height is content plus header in both modes, even when they overlap.
        this.setMeasuredDimension(Math.max(this.getContentView().getMeasuredWidth(), this.getHeaderView().getMeasuredWidth()),
                this.getContentView().getMeasuredHeight() + this.getHeaderView().getMeasuredHeight());
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // A fling is never taken after the child has handled it.
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Returning true tells the child the fling was taken, which happens only while allowScroll
        // is set.
        return this.allowScroll;
    }

    /**
     * Runs before the child scrolls and reports through consumed[1] how much vertical scroll this
     * layout takes. It either shrinks a pull, slides the header, or takes nothing.
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        if (this.animating || (type == TYPE_NON_TOUCH && this.allowScroll == false)) {
            // In this case, we want to consume everything as this propagated up from the child.
            consumed[1] = dy;
            return;
        }

        // An empty list or inactive parallax falls through to the listener loop at the end.
        if (isParallaxActive() && this.listView.getChildCount() > 0) {
            // While a pull is live, or when zoom is on and the offset would not drop below zero,
            // the scroll works on the pull; otherwise it slides the header.
            if ((topPulled || bottomPulled) || ((scrollOffset - dy >= 0) && getZoomEnabled())) {
                // Only an upward scroll (dy > 0) shrinks the pull; any other dy is neither
                // consumed nor applied.
                if ((dy > 0) && (getZoomEnabled())) {
                    this.overscrollAmount -= dy;

                    if (this.overscrollAmount < 0) {
                        // Only the part that used up the pull is consumed, and the rest goes to
                        // the child. For example, pull 30 and dy 50 give consumed 30, pull 0 and
                        // both flags cleared.
                        consumed[1] = dy + this.overscrollAmount;
                        this.overscrollAmount = 0;
                        this.topPulled = false;
                        this.bottomPulled = false;
                    } else if (this.overscrollAmount > this.getMaxOverscroll()) {
                        consumed[1] = dy;
                        this.overscrollAmount = this.getMaxOverscroll();

                        if (type == TYPE_NON_TOUCH) {
                            this.animateHeaderBack(type);
                        }
                    } else {
                        consumed[1] = dy;
                    }

                    float headerFactor = 1F + ((float) this.overscrollAmount / (float) this.headerHeight);
                    View header = this.getHeaderView();
                    header.setScaleX(headerFactor);
                    header.setScaleY(headerFactor);
                    header.setTranslationY((this.overscrollAmount / 2));
                    this.setContentTranslation(this.headerHeight + this.overscrollAmount);

                }
            } else {
                // Move the header with the content until it has scrolled out of view.
                int oldoffset = this.scrollOffset;

                // Capped at 0, where the header is fully shown.
                this.scrollOffset = oldoffset - dy;

                if (this.scrollOffset > 0) {
                    this.scrollOffset = 0;
                }

                // Once the header would be out of view, only the distance left to hide it is
                // consumed, floored at 0. With headerHeight 300, offset -100 and dy 250, consumed
                // is 200 and the child scrolls 50; the offset itself keeps falling past -300.
                if (this.headerHeight + this.scrollOffset < 0) {
                    consumed[1] = oldoffset + this.headerHeight;

                    if (consumed[1] < 0) {
                        consumed[1] = 0;
                    }
                } else {
                    // The header is still partly visible, so the whole change is consumed: offset
                    // 0 and dy 100 give consumed 100.
                    consumed[1] = oldoffset - this.scrollOffset;
                }

                this.updateHeaderTranslation();
            }

            return;
        }

        // Without active parallax or list children, listeners are told on each pre-scroll that the
        // content sits at 0.
        for (ParallaxListener listener : listeners) {
            listener.onContentTranslated(0);
        }
    }

    @Override
    public void onNestedPreScroll(final View target, final int dx, final int dy, final int[] consumed) {
        // Calls without a scroll type are treated as touch scrolls.
        this.onNestedPreScroll(target, dx, dy, consumed, TYPE_TOUCH);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        this.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, TYPE_TOUCH);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Unlike the typed version, this never sets allowScroll.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Only informs the helper; unlike the typed version it neither snaps back nor clears pull
        // flags.
        nestedHelper.onStopNestedScroll(target);
    }

    public void setListView(ViewGroup list) {
        this.listView = list;
    }

    /**
     * Parallax changes whether the content overlaps the header, so measure and layout are redone.
     */
    public void setParallaxEnabled(boolean parallaxEnabled) {
        this.parallaxEnabled = parallaxEnabled;

        requestLayout();
    }

    /**
     * Keeps one slide offset per page and does nothing until parallax is active. The current page
     * is saved before the lookup. For example, with page 0 at -120, switching to new page 1 gives
     * 0, and switching back to page 0 gives -120.
     */
    public void setScrollPage(int page) {
        if (!isParallaxActive()) {
            return;
        }

        this.pageOffsets.put(this.scrollPage, this.scrollOffset);

        if (pageOffsets.containsKey(page)) {
            this.scrollOffset = (Integer) pageOffsets.get(page);
        } else {
            this.scrollOffset = 0;
        }

        this.scrollPage = page;

        if (listView != null) {
            this.updateHeaderTranslation();
        }
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;

        requestLayout();
    }

    private boolean getZoomEnabled() {
        return zoomEnabled;
    }
}
