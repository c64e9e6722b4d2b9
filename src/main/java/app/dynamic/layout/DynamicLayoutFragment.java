/*
 * Builds a page at runtime from the page config's JSON layout, choosing "layoutland" in landscape
 * when it exists and "layout" otherwise. The layout's "children" are sections, each holding
 * "views" entries. `createChild` turns each entry into either a nested fragment or a registry cell
 * view, wrapped as a `ChildView`. `buildLayout` adds up the sections' declared sizes plus margins
 * along the inverted axis and compares the total with the screen. If the sections fit,
 * `addSections` gives each section its own scrolling row through `addRow`. If not,
 * `addPrioritySections` sorts the sections by "priority" and puts all their views into a single
 * scrolling strip. `reloadPage` clears and rebuilds everything from `onCreateView` and on every
 * message change, and it needs `container` to have been looked up first.
 */
package app.dynamic.layout;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.ViewUtils;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ViewRegistry;
import app.ui2.PageFragment;
import app.util.CellConfigs;
import app.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicLayoutFragment extends PageFragment {
    /**
     * Used for every log line in this class.
     */
    private static final String TAG = "b";
    /**
     * Set in `onCreateView` before the first `reloadPage`; that method and its callees depend on
     * it being non-null.
     */
    private FrameLayout container;

    public static class LayoutFragmentFactory implements FragmentFactory {
        @Override
        public ScreenMode getRouter() {
            return ScreenMode.FULLSCREEN;
        }

        @Override
        public DynamicLayoutFragment createFragment(Action action) {
            return (DynamicLayoutFragment) attachAction(new DynamicLayoutFragment(), action);
        }
    }

    /**
     * Clearing first keeps a rebuild from stacking on the old views; on a JSON error, any partly
     * built views are removed, leaving the page empty.
     */
    private void reloadPage() {
        container.removeAllViews();
        try {
            buildLayout(this.container);
        } catch (JSONException e) {
            this.container.removeAllViews();
            Log.e(TAG,"Could not construct view from layout");
        }
    }

    /**
     * Every item gets a trailing margin and only the first also gets a leading one, so equal gaps
     * appear at both ends and between items, e.g. three items with margin 8 in a horizontal row
     * get (8,8), (0,8), (0,8) left/right.
     */
    private void applyMargins(int orientation, int dpMargin, boolean isFirst, ViewGroup.MarginLayoutParams layoutParams) {
        if (orientation == LinearLayout.HORIZONTAL) {
            layoutParams.setMargins(isFirst ? dpMargin : 0, 0, dpMargin, 0);
        } else {
            layoutParams.setMargins(0, isFirst ? dpMargin : 0, 0, dpMargin);
        }
    }

    /**
     * Each row is a scroll view holding a `LinearLayout` that runs along the page orientation; the
     * scroll view's own size along the inverted axis comes from the section's "width" or "height"
     * through `makeLinearParams`.
     */
    private void addRow(LinearLayout parent, JSONObject section, int dpMargin, boolean isFirst) throws JSONException {
        LinearLayout scrollChild = new LinearLayout(getActivity());
        scrollChild.setOrientation(CellConfigs.getOrientation(getPageConfig()));
        scrollChild.setGravity(CellConfigs.getGravity(section));

        LinearLayout.LayoutParams linearLayoutParams = makeLinearParams(section);
        int invertedOrientation = CellConfigs.getInvertedOrientation(getPageConfig());
        // The container fills the inverted axis and
        // wraps the other one.
        FrameLayout.LayoutParams scrollerLayoutParams = new FrameLayout.LayoutParams(
                invertedOrientation == LinearLayout.HORIZONTAL ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                invertedOrientation != LinearLayout.HORIZONTAL ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);

        // The margin goes on the scroll view's params, spacing the rows apart along the axis they
        // are stacked on; only the first section gets the leading margin.
        applyMargins(invertedOrientation, dpMargin, isFirst, linearLayoutParams);

        scrollChild.setLayoutParams(scrollerLayoutParams);
        scrollChild.setMinimumWidth(ViewUtils.dpToPxRounded(getActivity(), section.optInt("minwidth", 0)));

        // A vertical `ScrollView` is used when the inverted orientation is horizontal, and a
        // `HorizontalScrollView` otherwise; fill-viewport stretches the inner layout when its
        // content is smaller.
        if (invertedOrientation == LinearLayout.HORIZONTAL){
            ScrollView scrollView  = new ScrollView(getActivity());
            scrollView.setLayoutParams(linearLayoutParams);
            scrollView.addView(scrollChild);
            scrollView.setFillViewport(true);
            parent.addView(scrollView);
        } else {
            HorizontalScrollView scrollView  = new HorizontalScrollView(getActivity());
            scrollView.setLayoutParams(linearLayoutParams);
            scrollView.addView(scrollChild);
            scrollView.setFillViewport(true);
            parent.addView(scrollView);
        }

        JSONArray views = section.optJSONArray("views");

        // A section without "views" still leaves its empty row and margins in place.
        if (views == null) {
            return;
        }

        int viewDpMargin = section.optInt("viewmargin", 0);
        boolean isFirstChild = true;

        for (int j = 0; j < views.length(); j++) {
            JSONObject viewDef = views.getJSONObject(j);
            ChildView childView = createChild(scrollChild, viewDef);
            // Entries that `createChild` rejects are skipped and take no space.
            if (childView != null) {
                LinearLayout.LayoutParams lp = makeChildParams(viewDef);
                // The first child actually added gets the leading margin, even if earlier
                // entries were skipped.
                applyMargins(CellConfigs.getOrientation(getPageConfig()), viewDpMargin, isFirstChild, lp);
                childView.addTo(scrollChild, lp);
                isFirstChild = false;
            }
        }
    }

    /**
     * Used when the sections do not fit the screen; it drops per-section rows and margins and
     * lists every view in one scrolling strip.
     */
    private void addPrioritySections(FrameLayout container, JSONArray sections) throws JSONException {

        try {
            // If sorting fails, the error is logged and the unsorted order is used.
            sections = JsonUtils.sortJsonArray(sections, "priority");
        } catch (JSONException e) {
            Log.e(TAG,"Could not sort", e);
        }

        FrameLayout scroller;
        int invertedOrientation = CellConfigs.getInvertedOrientation(getPageConfig());

        if (invertedOrientation == LinearLayout.HORIZONTAL) {
            ScrollView scrollView = new ScrollView(getActivity());
            scroller = scrollView;
            scrollView.setFillViewport(true);
        } else {
            HorizontalScrollView scrollView = new HorizontalScrollView(getActivity());
            scroller = scrollView;
            scrollView.setFillViewport(true);
        }

        scroller.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout scrollChild = new LinearLayout(getActivity());
        scrollChild.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The strip runs opposite to the inverted orientation, the same axis the chosen scroller
        // scrolls along.
        scrollChild.setOrientation(invertedOrientation != LinearLayout.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        scrollChild.setGravity(Gravity.TOP);
        scroller.addView(scrollChild);

        container.addView(scroller);

        // Views keep their order within a section, and sections appear in the sorted order;
        // sections without "views" add nothing.
        for (int i = 0; i < sections.length(); i++) {
            JSONArray views = sections.getJSONObject(i).optJSONArray("views");

            if (views == null) {
                continue;
            }

            for (int j = 0; j < views.length(); j++) {
                JSONObject view = views.getJSONObject(j);

                ChildView childView = createChild(scrollChild, view);
                if (childView != null) {
                    LinearLayout.LayoutParams lp = makeChildParams(view);
                    childView.addTo(scrollChild, lp);
                }

            }
        }
    }

    /**
     * Stacks one row per section along the inverted orientation inside a layout that fills the
     * container.
     */
    private void addSections(FrameLayout container, JSONArray sections) throws JSONException {
        LinearLayout scrollChild = new LinearLayout(getActivity());
        scrollChild.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollChild.setOrientation(CellConfigs.getInvertedOrientation(getPageConfig()));
        scrollChild.setGravity(CellConfigs.getGravity(getPageConfig()));

        container.addView(scrollChild);

        // Converted to pixels once here and handed to every row.
        int dpMargin = ViewUtils.dpToPxRounded(getActivity(), getPageConfig().optInt("viewmargin", 0));

        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            addRow(scrollChild, section, dpMargin, i == 0);
        }
    }

    /**
     * Sums each section's "min" size along the inverted axis (e.g. "minwidth"), falling back to
     * the plain size when the minimum is 0 or absent, then adds one margin per gap including both
     * ends. For example, two sections with "minwidth" 100 and "width" 150 and margin 8 give 100 +
     * 150 + 3 × 8 = 274 dp.
     */
    private int measureTotal(JSONArray sections, int dpMargin) throws JSONException {
        int result = 0;
        int orientation = CellConfigs.getInvertedOrientation(getPageConfig());
        String dimen = orientation == LinearLayout.HORIZONTAL ? "width" : "height";

        for (int sectionIndex = 0; sectionIndex < sections.length(); sectionIndex++) {
            JSONObject section = sections.getJSONObject(sectionIndex);

            int minValue = section.optInt("min" + dimen, 0);
            if (minValue == 0) {
                // A section with neither value counts as 0.
                minValue = section.optInt(dimen);
            }
            result += minValue;
        }

        // The result is in dp; the caller converts it to pixels.
        return result + (sections.length() + 1) * dpMargin;
    }

    private void buildLayout(FrameLayout container) throws JSONException {
        // Without a page config nothing is built and the container stays empty.
        if (getPageConfig() == null) {
            return;
        }

        JSONArray sections = new JSONArray();
        JSONObject layout = getLayoutConfig();

        // `getJSONArray` throws when "children" is absent, so such a layout ends in `reloadPage`'s
        // catch; a null layout leaves `sections` empty.
        if (layout != null && layout.getJSONArray("children") != null) {
            sections = layout.getJSONArray("children");
        }

        int dpMargin = getPageConfig().optInt("viewmargin", 0);
        Point windowSize = ViewUtils.getScreenSize(getActivity());

        int orientation = CellConfigs.getInvertedOrientation(getPageConfig());

        int sectionsDpSize = measureTotal(sections, dpMargin);
        int dimenPxSize = orientation == LinearLayout.HORIZONTAL ? windowSize.x : windowSize.y;

        // The sections must be strictly smaller than the screen axis to get rows, e.g. 274 dp at
        // density 3 is 822 px, which fits a 1080 px wide screen; an exact match takes the priority
        // path.
        if (dimenPxSize > ViewUtils.dpToPxRounded(getActivity(), sectionsDpSize)) {
            addSections(container, sections);
        } else {
            addPrioritySections(container, sections);
        }
    }

    /**
     * Returns null to skip an entry: a "view-" entry without a size along the page orientation, a
     * fragment the registry cannot create, or a cell view the registry cannot make.
     */
    private ChildView createChild(ViewGroup container, JSONObject viewDef) throws JSONException {
        String viewId = viewDef.getString("view");
        // Loaded for every entry but passed on only for cell views; fragments receive the raw
        // "config" string.
        JSONObject viewConfig = CellConfigs.loadCellConfig(getTriggerStore(), viewDef.optString("config"));
        ViewRegistry registry = ViewRegistry.getInstance();

        int dimen;

        if (viewId.startsWith("view-")) {
            // Only the presence of the size is checked here; the child's actual size comes from
            // `makeChildParams`.
            dimen = viewDef.optInt(CellConfigs.getOrientation(getPageConfig()) == LinearLayout.HORIZONTAL ? "width" : "height", -1);
            if (dimen == -1) {
                return null;
            }

            String tag = viewDef.optString("tag", null);

            // A fragment still registered under the entry's tag is reused instead of creating a
            // new one.
            Fragment nestedFragment = tag != null ? getChildFragmentManager().findFragmentByTag(tag) : null;

            if (nestedFragment == null) {
                nestedFragment = registry.createFragmentFromArgs(viewId, viewDef.optString("config"), null, ScreenMode.CONTAINED);

                if (nestedFragment == null) {
                    return null;
                }
            } else {
                // The removal runs at once, so the reused fragment is no longer added when
                // `FragmentChildView` attaches it again into a new frame.
                getChildFragmentManager().beginTransaction().remove(nestedFragment).commit();
                getChildFragmentManager().executePendingTransactions();
            }

            return new FragmentChildView(getChildFragmentManager(), nestedFragment, tag);
        } else {
            if (!registry.canCreateView(getActivity(), viewId)) {
                Log.w(TAG, "Could not create view: "  + viewDef);
                return null;
            }

            View cellChild = registry.createCellView(getActivity(), container, viewId, ResourceIds3.resIdLoz, null, null, viewConfig);
            return new PlainChildView(cellChild);
        }
    }

    /**
     * Gives a row its pixel size along the inverted axis and matches the parent on the other axis,
     * e.g. with a horizontal inverted orientation, "width" 120 becomes the converted width and the
     * height is `MATCH_PARENT`; a missing size gives 0, leaving the size to "weight".
     */
    private LinearLayout.LayoutParams makeLinearParams(JSONObject view) {
        int orientation = CellConfigs.getInvertedOrientation(getPageConfig());

        int width = orientation == LinearLayout.HORIZONTAL
                ? ViewUtils.dpToPxRounded(getActivity(), view.optInt("width", 0))
                : ViewGroup.LayoutParams.MATCH_PARENT;

        int height = orientation != LinearLayout.HORIZONTAL
                ? ViewUtils.dpToPxRounded(getActivity(), view.optInt("height", 0))
                : ViewGroup.LayoutParams.MATCH_PARENT;

        int weight = view.optInt("weight", 0);

        return new LinearLayout.LayoutParams(width, height, weight);
    }

    /**
     * Sizes a child along the page orientation, defaulting to wrap content, and matches the parent
     * on the other axis.
     */
    private LinearLayout.LayoutParams makeChildParams(JSONObject view) {
        int orientation = CellConfigs.getOrientation(getPageConfig());

        int width = orientation == LinearLayout.HORIZONTAL
                ? readDimension(view, "width", ViewGroup.LayoutParams.WRAP_CONTENT)
                : ViewGroup.LayoutParams.MATCH_PARENT;

        int height = orientation != LinearLayout.HORIZONTAL
                ? readDimension(view, "height", ViewGroup.LayoutParams.WRAP_CONTENT)
                : ViewGroup.LayoutParams.MATCH_PARENT;

        int weight = view.optInt("weight", 0);

        return new LinearLayout.LayoutParams(width, height, weight);
    }

    /**
     * Only values other than the default are treated as dp and converted, so the `WRAP_CONTENT`
     * constant passes through unchanged; a JSON value equal to that constant also means wrap
     * content.
     */
    private int readDimension(JSONObject view, String name, int defaultValue) {
        int dp = view.optInt(name, defaultValue);
        if (dp != defaultValue) {
            return ViewUtils.dpToPxRounded(getActivity(), dp);
        }
        return dp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set container
        this.container = view.findViewById(ResourceIds2.resIdQ);
        // The page is built before `setupContainer` gets the root view.
        reloadPage();

        return setupContainer(view);
    }

    @Override
    protected JSONObject getLayoutConfig() {
        JSONObject pageConfig = getPageConfig();
        if (pageConfig != null) {
            // In landscape, "layoutland" takes precedence, and the code falls back to "layout"
            // when "layoutland" is absent or not an object.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {
                    return pageConfig.getJSONObject("layoutland");
                } catch (JSONException e) {
                    // Ignore
                }
            }

            // A missing "layout" yields null, which `buildLayout` treats as no sections.
            return pageConfig.optJSONObject("layout");
        }

        return new JSONObject();
    }

    @Override
    public void onMessagesChanged(String topic) {
        super.onMessagesChanged(topic);
        // Every message change rebuilds the whole page from scratch.
        reloadPage();
    }
}
