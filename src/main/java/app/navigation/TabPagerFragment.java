/*
 * Shows a tabbed ViewPager whose pages come from a JSON menu list. loadConfig keeps entries for
 * which ActionRegistry.handleUrl returns true. Those starting with "view-" become tabs if the
 * ViewRegistry knows them, other handled ones go to the options menu, and the rest are dropped.
 * setupTabs applies the tab mode, gravity and cell settings from the page config, attaches a
 * TabPagerAdapter and colors the tabs. The adapter reports each created page to onFragmentCreated,
 * and onPageSelected uses the stored weak references to switch which page is visible and to hide
 * the keyboard.
 */
package app.navigation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.FragmentFactory;
import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ViewUtils;
import app.menu.MenuItemConfig;
import app.ui2.BaseFragment;
import app.ui2.PageFragment;
import app.ui2.DrawableProvider;
import androidx.core.graphics.ColorUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import taltetro.binding.BindingResolver;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;
import se.lanteno.taltetro.parallax.ParallaxLayout;
import se.lanteno.taltetro.parallax.ParallaxTabView;
import se.lanteno.taltetro.view.tab.TaltetroTabLayout;

import app.logging.Logger;
import com.google.android.material.tabs.TabLayout;

public class TabPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, TabPagerAdapter.PageListener {

    private ParallaxLayout parallaxLayout;
    private ParallaxTabView tabView;
    private TaltetroTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab entries. The adapter holds this same list, so it is cleared and refilled in place, never
     * replaced.
     */
    private final List items = new ArrayList();
    private final List overflowItems = new ArrayList();
    /**
     * Raw array kept for setTabData when tabs use a custom cell layout.
     */
    private JSONArray tabData;
    private String cellName;
    private String badgeCellName;
    /**
     * Maps a tab position to a WeakReference of its PageFragment.
     */
    private HashMap pageRefs = new HashMap();
    private int currentPage = 0;

    /**
     * Returns null when the adapter cannot provide drawables. Otherwise it returns one 24dp square
     * icon per tab, with null for tabs whose icon cannot be loaded.
     */
    private List collectTabIcons() {
        List icons = null;
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter instanceof DrawableProvider) {
            icons = new ArrayList();
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                int px = ViewUtils.dpToPxRounded(getContext(), 24);
                icons.add(((DrawableProvider) pagerAdapter).getDrawable(i, px, px));
            }
        }
        return icons;
    }

    /**
     * Any failure is logged and leaves whatever entries were sorted before it. For example, an
     * entry with a handled "view-" action whose view is not registered is logged and shown
     * nowhere.
     */
    private void loadConfig() {
        items.clear();
        overflowItems.clear();
        try {
            String contentItem = getContentKeyOrUrl();
            tabData = new JSONArray(getTriggerStore().readString(contentItem));
            List contentItems = MenuItemConfig.parseList(getActivity(), tabData);
            for (int i = 0; i < contentItems.size(); i++) {
                MenuItemConfig menuItem = (MenuItemConfig) contentItems.get(i);
                if (menuItem.getAction() != null &&
                        ActionRegistry.getInstance().handleUrl(getActivity(), menuItem.getAction())) {
                    if (menuItem.getAction().startsWith("view-")) {
                        if (ViewRegistry.getInstance().isKnownView(getActivity(), menuItem.getAction())) {
                            items.add(menuItem);
                        } else {
                            Logger.debug("Hiding unknown view %s", menuItem.getAction());
                        }
                    } else {
                        overflowItems.add(menuItem);
                    }
                } else {
                    Logger.debug("Ignoring %s, %s", menuItem.getTitle(), menuItem.getAction());
                }
            }

        } catch (Exception e) {
            Logger.warn(e, "Failed to load configuration");
        }
    }

    private void applyTabColors() {
        Theme theme = getImageLoader();
        // The same "tabText" color is used at full alpha for the selected tab and at alpha 179,
        // about 70 percent, for the others.
        int colorActive = ColorUtils.setAlphaComponent(theme.getColor("tabText"), 255);
        int colorInactive = ColorUtils.setAlphaComponent(theme.getColor("tabText"), 179);

        tabLayout.setBackgroundColor(theme.getColor("tabBackground"));
        tabLayout.setTabTextColors(colorInactive, colorActive);
        tabLayout.setSelectedTabIndicatorColor(theme.getColor("tabMarker"));

        // Without a cell name, tabs are plain and only their icons are tinted. With one, tabs are
        // built from the raw data using the "itembindings" and "itembadge" settings, and a missing
        // page config counts as empty.
        if (TextUtils.isEmpty(cellName)) {
            tabLayout.setIconTint(collectTabIcons(), colorInactive, colorActive);
        } else {
            JSONObject config = getPageConfig();
            if (config == null) {
                config = new JSONObject();
            }
            Binder binder = new Binder(config.optJSONArray("itembindings"));
            tabLayout.setTabData(tabData, cellName, binder, config.optJSONObject("itembadge"), badgeCellName);
        }
    }

    @Override
    protected void onTopInsetChanged() {
        if (tabLayout != null) {
            // Each call sets the top padding to getTopInset().
            tabLayout.setPadding(
                    tabLayout.getPaddingLeft(),
                    getTopInset(),
                    tabLayout.getPaddingRight(),
                    tabLayout.getPaddingBottom()
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfig();
        // setHasOptionsMenu(true) is called only when some entries went to the overflow menu.
        if (!overflowItems.isEmpty()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    protected boolean usesCustomLayout() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int i;
        super.onCreateOptionsMenu(menu, inflater);
        // Overflow entry i gets menu id i + 2, and onOptionsItemSelected subtracts 2 to reverse it. For example, the
        // third entry gets id 4. The findItem check stops the same id being added twice.
        for (i = 0; i < overflowItems.size(); i++) {
            MenuItemConfig item = (MenuItemConfig) overflowItems.get(i);
            if (menu.findItem(i + 2) == null) {
                menu.add(Menu.NONE, i + 2, Menu.NONE, item.getTitle());
            }
        }
    }

    @Override
    protected ViewGroup getScrollTarget() {
        return tabView;
    }

    /**
     * The pager and tab views must be found before setupTabs, which uses both. The parallax layout
     * is looked up in the outer view, not in the inflated content.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final ViewGroup contentTarget = view.findViewById(ResourceIds.contentContainer);
        final View content = inflater.inflate(ResourceIds3.tabPager, contentTarget, true);

        tabView = content.findViewById(ResourceIds.parallaxTabView);

        viewPager = (ViewPager) content.findViewById(ResourceIds.viewPager);
        viewPager.addOnPageChangeListener(this);
        tabLayout = (TaltetroTabLayout)content.findViewById(ResourceIds.tabLayout);

        parallaxLayout = (ParallaxLayout)view.findViewById(ResourceIds.parallaxLayout);

        setupTabs();
        return setupContainer(view);
    }

    /**
     * Ids below 2 or past the overflow list, such as items from other fragments, go to the base
     * class. Example: id 4 runs overflow entry 2.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int overflowIndex = item.getItemId() - 2;
        if (overflowIndex >= 0 && overflowIndex < overflowItems.size()) {
            ((MenuItemConfig) overflowItems.get(overflowIndex)).execute(getActivity(), getPageType());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pagerState", viewPager.onSaveInstanceState());
    }

    /**
     * The cell names are reset on every call so that values from an earlier config do not stay.
     * org.json's optString gives "" for a missing key, which selects the icon-tint path. Each call
     * attaches a new adapter over the same items list.
     */
    private void setupTabs() {
        String tabMode = null;
        String tabGravity = null;
        cellName = null;
        badgeCellName = null;
        if (getPageConfig() != null) {
            tabMode = BindingResolver.resolveTextSource(getActivity(), getPageConfig().optString("tabmode"), null);
            tabGravity = BindingResolver.resolveTextSource(getContext(), getPageConfig().optString("tabgravity"), null);
            JSONObject features = getPageConfig();
            if (features != null) {
                cellName = features.optString("cell");
                badgeCellName = features.optString("badgecell");
            }
        }
        // Any tab mode other than "scrollable", including none, gives MODE_FIXED. Only "center" gives
        // GRAVITY_CENTER.
        tabLayout.setTabMode(!"scrollable".equals(tabMode) ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        // Any gravity other than "center", including none, gives GRAVITY_FILL.
        tabLayout.setTabGravity("center".equals(tabGravity) ? TabLayout.GRAVITY_CENTER : TabLayout.GRAVITY_FILL);
        viewPager.setAdapter(new TabPagerAdapter(getActivity(), getChildFragmentManager(), items, parallaxLayout, this));
        tabLayout.setupWithViewPager(viewPager);
        applyTabColors();
    }

    /**
     * A content change reloads the entries and rebuilds the adapter and tabs from them.
     */
    public void onMessagesChanged(String contentKey) {
        super.onMessagesChanged(contentKey);
        loadConfig();
        setupTabs();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onFragmentCreated(PageFragment fragment, int position) {
        // Pages other than the current one start hidden. onPageSelected makes the selected one
        // visible. Weak references keep this map from holding pages the pager has dropped, and a
        // recreated page overwrites its position's entry.
        fragment.setVisible(position == currentPage);
        pageRefs.put(position, new WeakReference(fragment));
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * currentPage is updated last, because the old value is needed to hide the previous page.
     * Example: moving from 0 to 2 hides page 0, shows page 2 and sets currentPage to 2. Entries
     * whose page has been collected are skipped.
     */
    public void onPageSelected(int page) {
        if (parallaxLayout != null) {
            parallaxLayout.setScrollPage(page);
        }
        WeakReference ref;
        ref = (WeakReference)pageRefs.get(currentPage);
        if (ref != null && ref.get() != null) {
            ((PageFragment)ref.get()).setVisible(false);
        }
        ref = (WeakReference)pageRefs.get(page);
        if (ref != null && ref.get() != null) {
            ((PageFragment)ref.get()).setVisible(true);
        }
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when getContext() is a FragmentActivity and has a focused view.
        if (getContext() instanceof FragmentActivity) {
            View view = ((FragmentActivity)getContext()).getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        currentPage = page;
    }

    /**
     * Creates the fragment with its action attached and reports MASTER as its screen mode.
     */
    public static class TabFactory implements FragmentFactory {
        public ScreenMode getRouter() {
            return ScreenMode.MASTER;
        }

        public TabPagerFragment createFragment(Action action) {
            return (TabPagerFragment) BaseFragment.attachAction(new TabPagerFragment(), action);
        }
    }

}
