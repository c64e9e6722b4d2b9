/*
 * Shows a list of content items in a ViewPager, one cell view per item, with either circle
 * indicators or an "n / m" counter for 20 or more pages. refreshItems is the central step: it
 * reads the cell layout from the page config, registers the cells with a CellChangeReceiver,
 * installs a fresh ItemPagerAdapter and restores the position. The position comes first from the
 * action's selection JSON, used once, and otherwise from the saved or current page index. The
 * adapter resolves the cell reference and a Binder per item, caching Binders by their resolved
 * key. Cell changes and message changes both trigger refreshItems again.
 */
package app.ui2;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.Map;

import app.cells.CellChangeReceiver;
import app.content.ArrayContentSource;
import app.content.Content;
import app.content.ContentList;
import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewStyler;
import app.core.ViewUtils;
import org.skyscreamer.jsonassert.JSONCompareMode;
import app.json.JsonDispatch;
import app.util.CellConfigs;
import app.util.JsonUtils;
import taltetro.binding.BindingResolver;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagerFragment extends BaseFragment
    implements CellChangeReceiver.CellChangeListener, ViewPager.OnPageChangeListener
{
    /**
     * Factory used to route this fragment to the DETAIL screen mode and to create instances with
     * the action attached.
     */
    public static class PagerFragmentFactory implements FragmentFactory
    {
        @Override
        public ScreenMode getRouter()
        {
            return ScreenMode.DETAIL;
        }

        @Override
        public PagerFragment createFragment(Action action)
        {
            return (PagerFragment)
                BaseFragment.attachAction(new PagerFragment(), action);
        }
    }

    private static final String LOG_TAG = "m0";

    private ViewPager      pager;
    private TextView       emptyMessageView;
    private CirclePageIndicator pageIndicator;
    private TextView       pageCounter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Parsed binding source from layout.cell; it stays null when the config has no cell entry.
     */
    private JSONObject     cellLayout;
    /**
     * Item count from the last refresh; it drives the indicator choice and the counter text.
     */
    private int            pageCount;
    /**
     * Selection from the action, applied on the first non-empty refresh and then cleared.
     */
    private JSONObject     pendingSelection = null;
    protected float          centerX;
    protected float          centerY;
    private Theme theme;
    /**
     * Page to restore; -1 means none. It is set from saved state and then overwritten with the
     * current page whenever an adapter is replaced.
     */
    private int             restoredPage = -1;
    /**
     * Created and registered in onCreateView and unregistered in onDestroyView; refreshItems adds
     * cells to it.
     */
    private CellChangeReceiver cellLoader;

    private class ItemPagerAdapter extends PagerAdapter
    {
        private ContentList items = null;
        private JSONObject bindings = null;
        /**
         * Maps a resolved bindings key to its Binder; it lives only as long as one adapter, so
         * each refresh starts with an empty cache.
         */
        private Map bindingCache = new HashMap();

        ItemPagerAdapter(ContentList items)
        {
            this.items = items;

            // The bindings source is read from the config key named by "itembindingskey", which
            // defaults to "itembindings"; it is null without a page config.
            this.bindings = (getPageConfig() != null)
                ? BindingResolver.parseSource(
                    getPageConfig().optString("itembindingskey",
                                               "itembindings"))
                : null;

            // A null list is replaced with an empty source, so getCount and findItemIndex still
            // work on it.
            if (this.items == null) {
                this.items =
                    new ArrayContentSource(new JSONArray());
            }
        }

        /**
         * Resolves the bindings key text for this item, then looks up the Binder array at that
         * path in the page config; both a blank key and a missing array fall back to Binder.EMPTY.
         */
        private Binder resolveBindings(Content item)
        {
            String bindingsKey = BindingResolver.resolveText(getActivity(), bindings, item);
            if (TextUtils.isEmpty(bindingsKey)) {
                Log.w(LOG_TAG, "No item bindings key for item " + item);
                return Binder.EMPTY;
            }

            Binder b = (Binder) bindingCache.get(bindingsKey);
            if (b != null) {
                return b;
            }

            // The key is treated as a path into the page config, not as a plain property name.
            JSONArray defs =
                JsonUtils.getJsonArrayByPath(getPageConfig(), bindingsKey);
            if (defs == null) {
                Log.w(LOG_TAG, "No item bindings for item " + item);
                return Binder.EMPTY;
            }

            b = new Binder(defs);
            // Each new Binder takes the page type as its mode before it is cached.
            b.setMode(getPageType());
            bindingCache.put(bindingsKey, b);
            return b;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            View view = (View) object;
            // The removed page's view tree is recycled before it leaves the pager.
            ViewUtils.recycleViewTree(view);
            System.gc();
            container.removeView(view);
        }

        @Override
        public int getCount()
        {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Content item = items.get(position);
            // The cell reference is resolved per item, so different items can use different cell
            // layouts.
            String cellRef = BindingResolver.resolveText(getActivity(), cellLayout,
                                                         item);

            View itemView =
                ViewRegistry.getInstance()
                    .createCellView(getActivity(), container, cellRef,
                                    ResourceIds3.pagerItem,
                                    resolveBindings(item), item, null);

            container.addView(itemView);

            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the item view itself, so identity matches a key to its view.
            return view == object;
        }

        /**
         * Returns the first index whose item JSON passes JsonDispatch against the selection in
         * NON_EXTENSIBLE mode, or -1 for a null selection or no match; items whose JSON cannot be
         * parsed are logged and skipped.
         */
        public int findItemIndex(JSONObject selection)
        {
            if (selection == null || items == null) {
                return -1;
            }

            for (int i = 0; i < items.size(); i++) {
                try {
                    if (JsonDispatch
                            .dispatch(items.get(i).toJson(),
                                      selection,
                                      JSONCompareMode.NON_EXTENSIBLE)
                            .passed()) {
                        return i;
                    }
                } catch (JSONException jex) {
                    Log.d(LOG_TAG, "Could not parse item", jex);
                }
            }

            return -1;
        }
    }

    private void updatePageIndicator()
    {
        // The previous listener is removed first, so switching between counter and indicator mode
        // never leaves both attached.
        if (pageChangeListener != null) {
            this.pager.removeOnPageChangeListener(pageChangeListener);
        }

        // The threshold is inclusive: 19 pages show circle indicators, 20 or more show the text
        // counter fed by this fragment's onPageSelected.
        if (pageCount >= 20) {
            // Hide the old indicator
            this.pageIndicator.setVisibility(View.GONE);

            // Show and set the new indicator
            this.pageCounter.setVisibility(View.VISIBLE);

            // Register new listener
            pageChangeListener = this;
            this.pager.addOnPageChangeListener(this);

            // Show the current page
            onPageSelected(this.pager.getCurrentItem());
        } else {
            this.pageIndicator.setVisibility(View.VISIBLE);
            this.pageCounter.setVisibility(View.GONE);
            // The indicator is stored as the current listener so the next update can detach it
            // from the pager.
            pageChangeListener = this.pageIndicator;

            // Set the pager so the pageIndicator can register a listener
            this.pageIndicator.setViewPager(this.pager);
        }
    }

    private void setupIndicatorColors(View view)
    {
        ViewStyler styler =
            new ViewStyler(getActivity(), getImageLoader(), view);

        styler.setTextStyle(ResourceIds2.emptyMessage, "emptyMessage");
        // Depends on theme having been loaded in onCreate.
        this.pageIndicator.setFillColor(theme.getColor("pageControlSelected"));
        this.pageIndicator.setPageColor(theme.getColor("pageControl"));

        this.pageIndicator.setRadius(ViewUtils.dpToPxRounded(getContext(), 4));
        this.pageIndicator.setStrokeWidth(0.0f);

        this.pageCounter.setTextColor(theme.getColor("pageControl"));
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);

        // The selection is captured once per fragment instance, so later refreshes do not jump
        // back to it.
        this.pendingSelection = getPageAction().getSelectionJson();
        theme = ThemeLoader.getTheme(getActivity());

        Point screenSize = ViewUtils.getScreenSize(getActivity());
        // Centre of the screen in pixels: on a 1080x1920 screen, centerX is 540 and centerY is
        // 960.
        centerX = (float) screenSize.x / 2;
        centerY = (float) screenSize.y / 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup root = (ViewGroup) view.findViewById(ResourceIds2.contentFrame);
        View contentView = inflater.inflate(ResourceIds3.pagerLayout, root, true);
        this.pager = (ViewPager) contentView.findViewById(ResourceIds2.pager);

        if (savedInstanceState != null) {
            // "pageIndex" is written by onSaveInstanceState.
            this.restoredPage = savedInstanceState.getInt("pageIndex", -1);
        } else {
            this.restoredPage = -1;
        }

        // Must exist before refreshItems, which adds cells to it. It is unregistered in onDestroyView.
        this.cellLoader = new CellChangeReceiver(getActivity(), this);
        this.cellLoader.register();

        this.pageIndicator =
            (CirclePageIndicator) contentView.findViewById(ResourceIds2.pageIndicator);
        this.pageCounter =
            (TextView) contentView.findViewById(ResourceIds2.pageCounter);
        this.emptyMessageView =
            (TextView) contentView.findViewById(ResourceIds2.emptyMessage);

        // Runs after the indicator and counter are looked up, because it styles them directly.
        setupIndicatorColors(contentView);

        // Needs pager, indicator, counter, empty message view and cellLoader all assigned above.
        refreshItems();

        return setupContainer(view);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (this.pager != null) {
            // Detaching the adapter drops the pager's link to the item views when the fragment is
            // destroyed.
            this.pager.setAdapter(null);
            this.pager = null;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        this.cellLoader.unregister();
    }

    private void refreshItems()
    {
        ContentList items = getItems();

        if (getPageConfig() != null) {
            JSONObject layout =
                getPageConfig().optJSONObject("layout");
            // Without a layout.cell entry, cellLayout keeps its previous value and no cells are
            // added.
            if (layout != null && layout.has("cell")) {
                try {
                    this.cellLayout =
                        BindingResolver.parseSource(layout.getString("cell"));

                    // Only the unique cell configs found across the items are registered with the
                    // receiver.
                    this.cellLoader.addCells(
                        CellConfigs.resolveUniqueItems(getActivity(), items, layout, "cell"));
                } catch (JSONException jex) {
                    Log.e(LOG_TAG, "Could not parse layout.");
                }
            }
        }

        ItemPagerAdapter adapter = new ItemPagerAdapter(items);

        // When an adapter is already installed, its current page is remembered before setAdapter
        // replaces it, so a refresh keeps the user on the same page.
        this.restoredPage = this.pager.getAdapter() != null
            ? this.pager.getCurrentItem() : this.restoredPage;

        this.pager.setAdapter(adapter);
        // pageCount must be set before updatePageIndicator, which reads it.
        this.pageCount = items != null ? items.size() : 0;

        updatePageIndicator();

        if (this.pageCount == 0) {
            // The "emptymessage" text is resolved against the page's content object; without a
            // page config an empty source is used.
            String emptyMessage =
                BindingResolver.resolveTextSource(getActivity(),
                                                  getPageConfig() != null ? getPageConfig().optString("emptymessage") : "",
                                                  getContentObject());
            this.emptyMessageView.setText(emptyMessage);
            this.emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            this.emptyMessageView.setVisibility(View.GONE);
            // A pending selection takes priority over the restored page and is consumed even when
            // no item matches.
            if (this.pendingSelection != null) {
                int index =
                    adapter.findItemIndex(this.pendingSelection);
                if (index > -1) {
                    this.pager.setCurrentItem(index);
                }
                this.pendingSelection = null;
            } else {
                // The restored index is used only when it is still in range: index 5 with 4 items
                // is ignored and the pager stays on its default page.
                if (this.restoredPage != -1 && adapter.getCount()
                        > this.restoredPage) {
                    this.pager.setCurrentItem(this.restoredPage);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Positions are shown 1-based: position 0 of 25 pages reads "1 / 25".
        String page = "" + (position + 1) + " / " + this.pageCount;
        this.pageCounter.setText(page);
    }

    @Override
    public void onCellsChanged()
    {
        // A change in cells rebuilds the adapter, which also re-runs the position restore.
        refreshItems();
    }

    @Override
    public void onMessagesChanged(String ids)
    {
        super.onMessagesChanged(ids);
        refreshItems();
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        // The index is saved only when the pager has child views, and under the same "pageIndex"
        // key that onCreateView reads.
        if (this.pager != null
                && this.pager.getChildCount() > 0) {
            state.putInt("pageIndex", this.pager.getCurrentItem());
        }

        super.onSaveInstanceState(state);
    }
}
