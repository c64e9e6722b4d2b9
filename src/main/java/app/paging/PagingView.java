/*
 * A frame that holds a full-size ViewPager and, optionally, a row of page indicators pinned to the
 * bottom. It exposes the pager's position, adapter and touch handling to the other paging classes.
 * setAdapter must run before setupIndicator, because setupIndicator reads the pager's adapter to
 * register an observer; after that, each data change resizes the indicator. Setting an adapter
 * also replaces every page change listener with a new PageScrollListener for circular wrapping.
 * The indicator is detached when the view leaves its window.
 */
package app.paging;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewUtils;

public abstract class PagingView extends FrameLayout {
    private final ViewPager pager;
    private PageIndicator indicator;

    public PagingView(Context context) {
        super(context);
        pager = new ViewPager(context);
        pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        addView(pager);
    }

    public void setupIndicator(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        // 8 dp of padding on every side, rounded to whole pixels.
        int p = ViewUtils.dpToPxRounded(context, 8);
        layout.setPadding(p, p, p, p);

        indicator = new PageIndicator(context, layout, pager);
        Theme theme = ThemeLoader.getTheme(context);
        indicator.setNormalColor(theme.getColor("pageControl"));
        indicator.setSelectedColor(theme.getColor("pageControlSelected"));

        // Only changes made after this point update the indicator; the count at setup time is not
        // applied here.
        pager.getAdapter().registerDataSetObserver(new DataSetObserver(){
            @Override
            public void onChanged() {
                super.onChanged();
                // The two edge copies are not counted as pages
                indicator.setPageCount(pager.getAdapter().getCount() - 2);
                // With five pager items the indicator shows three pages and then redraws.
                indicator.refresh();
            }
        });

        addView(layout);
    }

    /**
     * Positions include the leading edge copy, so 1 is the first real page when there is more than
     * one page.
     */
    public void setCurrentPage(int number, boolean smoothed) {
        pager.setCurrentItem(number, smoothed);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (indicator != null) {
            indicator.detach();
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        this.pager.setAdapter(adapter);
        // Clearing first stops listeners from piling up when an adapter is set again.
        this.pager.clearOnPageChangeListeners();
        this.pager.addOnPageChangeListener(new PageScrollListener(pager, adapter));
    }

    public void setOnTouchListener(View.OnTouchListener l) {
        // Puts the listener on the inner pager rather than this frame, so AutoScroller's handler
        // sees touches on the pages themselves.
        pager.setOnTouchListener(l);
    }
}
