/*
 * Shows the page's content items as a horizontally paged grid. Each ViewPager page is a rows by
 * columns block of cells built by ViewRegistry, and tapping a cell runs the detail action from the
 * page config. onCreateView inflates the pager, restores the saved page index and calls
 * populatePager. populatePager reads spacing and the cell name from the layout config and installs
 * a new GridPagerAdapter. That adapter's constructor writes rows and columns into the fragment
 * fields that getCount, instantiateItem and updateIndicatorVisibility all read. A circle indicator
 * is shown only when the items overflow one page, and onMessagesChanged rebuilds the whole pager.
 */
package app.ui2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ViewUtils;

import com.viewpagerindicator.CirclePageIndicator;

import app.content.Content;
import app.content.ContentList;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

public class GridPagerFragment extends BaseFragment {

    private static final String TAG = "v";
    private ViewPager pager;
    private CirclePageIndicator indicator;
    /**
     * Page to restore after recreation; -1 means none was saved.
     */
    private int currentIndex;
    private String cellName;

    /**
     * Defaults until an adapter constructor reads the layout. Because these live on the fragment,
     * values from an earlier adapter persist if a later one returns early.
     */
    private int rows = 2;
    private int columns = 2;
    /**
     * Pixel gap between cells, rows and pages, set by populatePager from the dp value in the
     * layout config.
     */
    private int spacing = 0;

    private class GridPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private ContentList items = null;
        /**
         * When true, empty trailing cells and rows are left out so the remaining ones stretch.
         * When false, blank views pad the grid to keep its proportions.
         */
        private boolean fillPage = true;
        private Binder bindings;

        /**
         * Leaves items null, giving zero pages, when there is no page config, no items or
         * unreadable "itembindings". A layout that fails to parse falls back to 2 by 2 but keeps
         * any fill flag already read.
         */
        GridPagerAdapter() {
            JSONObject pageConfig = getPageConfig();
            if (pageConfig == null) {
                return;
            }

            items = getItems();
            if (items == null) {
                return;
            }

            try {
                bindings = new Binder(getPageConfig().getJSONArray("itembindings"));
                bindings.setMode(getPageType());
            } catch (JSONException e) {
                items = null;
                return;
            }

            try {
                JSONObject gridConfig = pageConfig.getJSONObject("layout");
                fillPage = gridConfig.optBoolean("fill", true);
                rows = gridConfig.getInt("rows");
                columns = gridConfig.getInt("columns");
            } catch (JSONException e) {
                rows = 2;
                columns = 2;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View pageView = (View) object;

            // Recycles the page's whole view tree before detaching it from the pager.
            ViewUtils.recycleViewTree(pageView);
            System.gc();

            container.removeView(pageView);
        }

        @Override
        public int getCount() {
            // Ceiling division of the item count by cells per page. With 2 by 2 and 9 items: 9/4 =
            // 2 full pages, remainder 1, so 3 pages. rows and columns must be positive, because a
            // zero product throws ArithmeticException.
            int result = 0;
            if (items == null) {
                return result;
            }

            int gridSize = rows * columns;
            int fullPages = items.size() / gridSize;
            result = fullPages;
            if (items.size() % gridSize > 0) {
                result = fullPages + 1;
            }

            return result;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout pageContainer = new LinearLayout(getActivity());
            pageContainer.setOrientation(LinearLayout.VERTICAL);
            pageContainer.setLayoutParams(new ViewPager.LayoutParams());

            // Index of the first item on this page; page 2 of a 2 by 3 grid starts at item 12.
            int index = position * rows * columns;
            for (int row = 0; row < rows; row++) {

                // With fill, a row whose first index is past the last item is skipped. With 2 by 2
                // and 5 items, page 1 builds row 0 holding only item 4, which then spans the whole
                // page.
                if (fillPage && (items.size() - 1) < index) {
                    continue;
                }

                LinearLayout rowContainer = new LinearLayout(getActivity());
                rowContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
                pageContainer.addView(rowContainer);

                for (int column = 0; column < columns; column++) {
                    View cellView = null;
                    if (items.size() > index) {
                        final Content content = items.get(index);

                        // Let registry find the correct view
                        cellView = ViewRegistry.getInstance().createCellView(getActivity(), container, cellName, ResourceIds3.gridCell, bindings, content, null);

                        cellView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDetail(bindings, content);
                            }
                        });

                        // index advances only when a real item is placed, never for blank cells.
                        index++;
                    } else if (!fillPage) {
                        // If not filling the page add empty views
                        cellView = new View(getActivity());
                    }

                    if (cellView != null) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        // The right margin applies only when more items follow this cell and it is
                        // not the last column. After the final item, index equals the size, so no
                        // gap is added.
                        if (spacing > 0 && items.size() > index) {
                            if (column < columns - 1) {
                                params.rightMargin = spacing;
                            }
                        }
                        cellView.setLayoutParams(params);
                        rowContainer.addView(cellView);
                    }
                }

                // Same rule for rows: a bottom gap only when items remain and this is not the last
                // row.
                if (spacing > 0 && items.size() > index && row < rows - 1) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowContainer.getLayoutParams();
                    params.bottomMargin = spacing;
                    rowContainer.setLayoutParams(params);
                }
            }

            container.addView(pageContainer);
            return (pageContainer);
        }
    }

    /**
     * Builds the action, parameter and confirm from the "detail…" keys resolved against the tapped
     * content, and takes the title from the "title" binding. Missing keys give empty strings from
     * optString. Nothing runs if the page config is gone.
     */
    private void showDetail(Binder bindings, Content content) {
        JSONObject pageConfig = getPageConfig();
        if (pageConfig == null) {
            return;
        }

        new Action.ActionBuilder()
                .setAction(getActivity(), pageConfig.optString("detailaction"), content)
                .setParameter(getActivity(), pageConfig.optString("detailparameter"), content)
                .setConfirm(getActivity(), pageConfig.optString("detailconfirm"), content)
                .setSelectionContent(content)
                .setTitle(bindings.resolveValue(getActivity(), "title", content))
                .execute(getActivity());
    }

    private void populatePager() {
        JSONObject pageConfig = getPageConfig();
        if (pageConfig == null) {
            // The constructor returns early here, so the pager gets zero pages, and spacing and
            // the indicator are left untouched.
            pager.setAdapter(new GridPagerAdapter());
            return;
        }

        JSONObject layoutConfig = getLayoutConfig();
        spacing = ViewUtils.dpToPx(getActivity(), layoutConfig.optDouble("spacing", 0));
        pager.setPageMargin(spacing);

        // If "cell" is absent, cellName keeps whatever an earlier call set.
        if (layoutConfig.has("cell")) {
            try {
                cellName = layoutConfig.getString("cell");
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse layout.");
            }
        }

        GridPagerAdapter pagerAdapter = new GridPagerAdapter();
        pager.setAdapter(pagerAdapter);

        // currentIndex is not cleared afterwards, so later repopulations return to the saved page
        // while it stays in range.
        if (currentIndex != -1 && pagerAdapter.getCount() > currentIndex) {
            pager.setCurrentItem(currentIndex);
        }

        // On the first call from onCreateView the indicator is still null and this returns at
        // once, which is why onCreateView calls it again.
        updateIndicatorVisibility();
    }

    /**
     * Must run after an adapter is built, since it reads rows and columns. With 2 by 2, 5 items
     * show the indicator and 4 hide it.
     */
    private void updateIndicatorVisibility() {
        if (indicator == null) {
            return;
        }

        ContentList items = getItems();
        if (items != null && items.size() > (rows * columns)) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onTopInsetChanged() {
        applyInset(pager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        int contentId = ResourceIds3.gridPagerFragment;
        ViewGroup containerView = (ViewGroup) view.findViewById(ResourceIds2.contentContainer);
        // With attachToRoot true, inflate returns containerView itself, so the lookups below
        // search the whole container.
        View contentContainer = inflater.inflate(contentId, containerView, true);
        pager = (ViewPager) contentContainer.findViewById(ResourceIds2.pager);
        applyInset(pager);

        // Restore the saved page index
        currentIndex = savedInstanceState != null ? savedInstanceState.getInt("index", -1) : -1;

        populatePager();

        indicator = (CirclePageIndicator) contentContainer.findViewById(ResourceIds2.pageIndicator);
        Theme theme = getImageLoader();
        indicator.setFillColor(theme.getColor("pageControlSelected"));
        indicator.setPageColor(theme.getColor("pageControl"));
        // The pager already has its adapter from populatePager.
        indicator.setViewPager(pager);
        indicator.setRadius(ViewUtils.dpToPxRounded(getContext(), 4));
        indicator.setStrokeWidth(0);

        updateIndicatorVisibility();
        return setupContainer(view);
    }

    @Override
    public void onMessagesChanged(String changedContentId) {
        super.onMessagesChanged(changedContentId);
        populatePager();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved only once pages exist; otherwise the key is absent and restore falls back to -1.
        if (pager != null && pager.getChildCount() > 0) {
            outState.putInt("index", pager.getCurrentItem());
        }

        super.onSaveInstanceState(outState);
    }

    public static class GridPagerFactory implements FragmentFactory {

        @Override
        public ScreenMode getRouter() {
            return ScreenMode.DETAIL;
        }

        @Override
        public GridPagerFragment createFragment(Action action) {
            GridPagerFragment fragment = new GridPagerFragment();
            return (GridPagerFragment) BaseFragment.attachAction(fragment, action);
        }
    }
}
