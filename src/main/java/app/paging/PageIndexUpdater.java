/*
 * After each data change, resets the pager without animation to the first real page, just past the
 * leading copy, or to position 0 when there are no pages.
 */
package app.paging;

import org.json.JSONObject;

public class PageIndexUpdater implements CellPagerAdapter.PageUpdateListener {
    private final PagingView pagingView;

    public PageIndexUpdater(PagingView pagingView) { this.pagingView = pagingView; }
    @Override
    public void onPageUpdate(JSONObject json, int numPages) {
        if (numPages < 1) {
            pagingView.setCurrentPage(0, false);
        } else {
            pagingView.setCurrentPage(1, false);
        }
    }
}
