/*
 * Keeps circular paging seamless: when a swipe settles on one of the edge copies, it jumps without
 * animation to the real page that copy duplicates. The scroll state is remembered from
 * onPageScrollStateChanged, so onPageSelected ignores selections reported in any other state.
 */
package app.paging;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PageScrollListener extends ViewPager.SimpleOnPageChangeListener {
    private final ViewPager pager;
    private final PagerAdapter adapter;
    private int scrollState;

    public PageScrollListener(ViewPager pager, PagerAdapter adapter) {
        this.pager = pager;
        this.adapter = adapter;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // onPageSelected only acts when the last reported state is settling.
        this.scrollState = state;
    }

    // Landing on one of the edge copies jumps to the matching real page
    @Override
    public void onPageSelected(int pageNumber) {
        if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
            if (pageNumber == 0) {
                // With five items, landing on 0 (the copy of the last page) jumps to 3, and
                // landing on 4 jumps to 1. The jump is posted 250 ms later rather than made inside
                // the callback.
                pager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pager.setCurrentItem(adapter.getCount() - 2, false);
                    }
                }, 250);
            } else if (pageNumber == adapter.getCount() - 1) {
                pager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pager.setCurrentItem(1, false);
                    }
                }, 250);
            }
        }
    }
}
