/*
 * Keeps a row of dot views in step with a ViewPager. The constructor registers as the page
 * listener, refresh rebuilds one oval dot per page and colors them, and onPageSelected recolors
 * them as the pager moves. The page count and colors are read only by refresh and updateDots, so
 * the setters take effect on the next refresh or page change. detach removes the listener.
 */
package app.paging;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.core.ViewUtils;

/**
 * A row of dots in the given layout, one per page, with the current page's dot in the selected
 * color. Pager positions include the leading edge copy, so position 1 is the first dot.
 */
public class PageIndicator extends ViewPager.SimpleOnPageChangeListener {

    private final Context context;
    private final LinearLayout layout;
    private final ViewPager pager;
    /**
     * Zero until set, and then refresh leaves the layout empty.
     */
    private int pageCount;
    private int normalColor;
    private int selectedColor;

    public PageIndicator(Context context, LinearLayout layout, ViewPager pager) {
        this.context = context;
        this.layout = layout;
        this.pager = pager;
        pager.addOnPageChangeListener(this);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setNormalColor(int color) {
        this.normalColor = color;
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    /**
     * Builds the dots again for the current page count.
     */
    public void refresh() {
        layout.removeAllViews();
        // 8 dp dots with 4 dp on each side, converted to pixels for the device density.
        int size = ViewUtils.dpToPxRounded(context, 8);
        int margin = ViewUtils.dpToPxRounded(context, 4);
        for (int i = 0; i < pageCount; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            // Each dot gets its own drawable, so updateDots can color the dots one by one.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            dot.setBackground(circle);
            layout.addView(dot);
        }
        // The dots are colored for the pager's current position at once, without waiting for a
        // page change.
        updateDots(pager.getCurrentItem());
    }

    private void updateDots(int position) {
        int count = layout.getChildCount();
        // With no dots there is nothing to color; this also keeps the modulo below from dividing
        // by zero.
        if (count == 0) {
            return;
        }
        // Maps pager position to dot index with wrap-around. With 3 dots, position 1 gives 0,
        // position 3 gives 2, position 0 gives 2 and position 4 gives 0. Adding count before the
        // second modulo keeps the result non-negative.
        int selected = ((position - 1) % count + count) % count;
        for (int i = 0; i < count; i++) {
            // The cast relies on refresh having given every child a GradientDrawable background.
            GradientDrawable circle = (GradientDrawable) layout.getChildAt(i).getBackground();
            circle.setColor(i == selected ? selectedColor : normalColor);
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateDots(position);
    }

    public void detach() {
        pager.removeOnPageChangeListener(this);
    }
}
