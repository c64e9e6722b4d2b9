/*
 * Hosts a bottom navigation bar whose entries come from a JSON list, and shows the page for the
 * selected entry in a child fragment container. loadItems reads the list from the trigger store,
 * falling back to the content string. When there are more than five entries it keeps the first
 * four on the bar and puts the rest behind a "more" entry that opens MenuListFragment.
 * MenuListFragment broadcasts the chosen action back with EXCESS_NAVIGATION_ACTION, and
 * actionReceiver, registered only between onResume and onPause, shows it through showAction. When
 * the page config sets "containednavigation", non-root pages go on the child back stack, which
 * isActive and canHandleUrl pop, and root selections clear it first. The shown action is saved and
 * restored across recreation.
 */
package app.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import app.core.DrawableIds;
import app.core.FragmentFactory;
import app.core.LocalizationManager;
import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.StringIds;
import app.core.Theme;
import app.core.ViewUtils;
import app.menu.MenuItemConfig;
import app.ui2.BaseFragment;
import app.ui2.PageFragment;
import app.ui2.IndexListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.KeyboardLayoutHelper;
import se.lanteno.taltetro.ViewRegistry;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.logging.Logger;

public class BottomNavFragment extends BaseFragment implements BottomNavigationView.OnNavigationItemSelectedListener, KeyboardLayoutHelper.KeyboardVisibilityListener {

    /**
     * MenuListFragment sends this action. The receiver is registered in onResume and unregistered in onPause.
     */
    public static final String EXCESS_NAVIGATION_ACTION = BottomNavFragment.class.getName() + ".EXCESS_NAVIGATION";
    // Menu item id of the entry that opens the overflow list
    private static final int MORE_POSITION = 13;
    /**
     * Entries shown on the bar. buildMenu gives each one its list index as menu id, and
     * selectMenuItem maps the id back with items.get, so the two must stay in step.
     */
    private final List items;
    {
        items = new ArrayList();
    }
    /**
     * Entries from index 4 on when the list has more than five; here only its emptiness is read,
     * to decide whether buildMenu adds the more entry.
     */
    private final List overflowItems;
    {
        overflowItems = new ArrayList();
    }
    private BottomNavigationView bottomNav;
    private Action currentAction;
    /**
     * Random tag under which the shown child page is added, so replaceFragment, onTopInsetChanged
     * and canHandleUrl can find the current page.
     */
    private final String fragmentTag;
    {
        fragmentTag = UUID.randomUUID().toString();
    }
    /**
     * Holds the latest getTopInset() value, which is passed to IndexListener pages both when they
     * are created and when the inset changes.
     */
    private int selectedTab;
    /**
     * Intents without an "action" parcelable extra are ignored.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Action action = intent.getParcelableExtra("action");
            if (action != null) {
                handleAction(BottomNavFragment.this, action);
            }
        }
    };
    /**
     * Set by loadContainedSetting and false until then; decides whether pages are stacked and
     * whether back presses and URLs are handled inside this fragment.
     */
    private boolean containedNavigation;


    /**
     * Static bridge so the anonymous receiver can reach the private showAction.
     */
    static void handleAction(BottomNavFragment bottomNavFragment, Action action) {
        bottomNavFragment.showAction(action);
    }

    /**
     * A missing page config or a missing key both leave contained navigation off.
     */
    private final void loadContainedSetting() {
        JSONObject config = getPageConfig();

        if (config != null) {
            containedNavigation = config.optBoolean("containednavigation", false);
        } else {
            containedNavigation = false;
        }
    }

    private final void popAllBackStack() {
        FragmentManager manager = getChildFragmentManager();
        int count = manager.getBackStackEntryCount();

        // The count is read once before the loop, so popBackStackImmediate is called exactly that many times.
        for (int i = 0; i < count; i++) {
            manager.popBackStackImmediate();
        }
    }

    private final void showAction(Action action) {
        boolean root = false;
        showFragment(action, root);
    }

    /**
     * Actions that are neither DIALOG nor FULLSCREEN are rebuilt with CONTAINED affinity, so the
     * registry creates a page that can sit in this fragment's container.
     */
    private void showFragment(Action action, boolean root) {
        if ((action.getAffinity() != ScreenMode.DIALOG) && (action.getAffinity() != ScreenMode.FULLSCREEN)) {
            action = new Action.ActionBuilder().copyFrom(action)
                    .setAffinityMode(ScreenMode.CONTAINED)
                    .build(getContext());
        }
        replaceFragment(ViewRegistry.getInstance().createFragment(action), root);
        // Saved in onSaveInstanceState and shown again in onCreateView after recreation.
        currentAction = action;
    }

    /**
     * With no entries nothing happens, even for the more entry. The bar holds at most five entries
     * with ids 0 to 4, so MORE_POSITION cannot collide with an entry id.
     */
    private void selectMenuItem(int pos) {
        if (items.size() < 1) {
            return;
        }

        if (MORE_POSITION == pos) {
            // The list fragment gets this page's action so it can read the same content, and it is
            // shown as a root page, clearing any contained back stack.
            replaceFragment(MenuListFragment.newInstance(getPageAction()), true);
        } else {
            MenuItemConfig item = (MenuItemConfig) items.get(pos);
            Action action = item.createActionWithSource(getActivity(), ScreenMode.CONTAINED,
                    ScreenMode.CONTAINED);
            showFragment(action, true);
        }
    }

    /**
     * A read failure is logged and the content string is used instead; malformed JSON is logged
     * and can leave the bar empty. Example: seven entries give items 0 to 3 on the bar and
     * overflow 4 to 6 behind more, while exactly five entries all stay on the bar.
     */
    private void loadItems() {
        items.clear();
        overflowItems.clear();

        String value = null;
        try {
            String content = getContentKeyOrUrl();
            if (content != null) {
                value = getTriggerStore().readString(content);
            }
        } catch (IOException e) {
            Logger.error(e, "Could not read data item");
        }
        String jsonString = value == null ? getContentString() : value;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            items.addAll(MenuItemConfig.parseList(getActivity(), jsonArray));
            if (items.size() > 5) {
                overflowItems.addAll(items.subList(4, items.size()));
                items.removeAll(overflowItems);
            }
        } catch (JSONException e) {
            Logger.error(e, "Malformed content: " + getContentValue());
        }
    }

    /**
     * A null fragment skips the transaction but still sets the label mode. commitNow cannot be
     * combined with addToBackStack, so it is used only for the first page, which is never stacked.
     * Later pages are committed asynchronously.
     */
    private void replaceFragment(Fragment fragment, boolean root) {
        if (fragment != null) {
            FragmentManager manager = getChildFragmentManager();

            Fragment top = manager.findFragmentByTag(fragmentTag);
            if (top != null && containedNavigation && root) {
                // A root selection in contained mode empties the back stack first, so a tab switch
                // does not keep pages from the previous tab.
                popAllBackStack();
            }

            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(ResourceIds.fragmentContainer, fragment, fragmentTag);

            // With no page under the tag yet, containedNavigation is not consulted. Otherwise
            // addToBackStack(null) is called only for non-root actions in contained mode.
            if (top == null) {
                ft.commitNow();
            } else {
                if (containedNavigation && !root) {
                    ft.addToBackStack(null);
                }
                ft.commit();
            }
            // The new page gets the current value at creation, because onTopInsetChanged only
            // reaches the page present when the inset changes.
            if (fragment instanceof IndexListener) {
                ((IndexListener)fragment).onIndexChanged(selectedTab);
            }
        }
        bottomNav.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /**
     * Scales so the longer side equals px and keeps the aspect ratio. Example: a 96x48 bitmap with
     * px 72 gives scale 0.75 and a 72x36 result. Returns null for an empty icon name, an
     * undecodable stream or a read error.
     */
    private Drawable loadIcon(MenuItemConfig item, int px) {
        if (!TextUtils.isEmpty(item.getIcon())) {
            try (final InputStream is = getTriggerStore().openStream(item.getIcon())) {
                final Bitmap bm = BitmapFactory.decodeStream(is);
                if (bm == null) {
                    return null;
                }
                final double scale = (double)px / (double)Math.max(bm.getHeight(), bm.getWidth());
                final Bitmap scaled = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth() * scale),
                        (int)(bm.getHeight() * scale), true);
                return new BitmapDrawable(getContext().getResources(), scaled);
            } catch (IOException e) {
                Logger.warn(e, "Could not load icon.");
            }
        }
        return null;
    }

    /**
     * The menu is rebuilt from scratch on each call, with 24dp icons and the more entry last.
     */
    private void buildMenu() {
        bottomNav.getMenu().clear();
        int iconSize = ViewUtils.dpToPxRounded(getContext(), 24);

        for (int i = 0; i < items.size(); i++) {
            MenuItemConfig item = (MenuItemConfig) items.get(i);
            bottomNav.getMenu().add(Menu.NONE, i, Menu.NONE,
                    item.getTitle()).setIcon(loadIcon(item, iconSize));
        }

        if (overflowItems.size() > 0) {
            String label = LocalizationManager.getInstance().getString(StringIds.more);
            bottomNav.getMenu().add(Menu.NONE, MORE_POSITION, Menu.NONE, label)
                    .setIcon(DrawableIds.more);
        }
    }

    /**
     * ColorStateList uses the first matching state set, so unchecked entries get "tabTint" and the
     * checked entry gets "tabTintSelected", for both text and icons.
     */
    private void applyColors() {
        Theme theme = getImageLoader();

        bottomNav.setBackgroundColor(theme.getColor("tabBackground"));

        int[][] states = {
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] colors = {
                theme.getColor("tabTint"),
                theme.getColor("tabTintSelected")
        };
        ColorStateList csl = new ColorStateList(states, colors);
        bottomNav.setItemTextColor(csl);
        bottomNav.setItemIconTintList(csl);
    }

    @Override
    public boolean isActive() {
        FragmentManager manager = getChildFragmentManager();
        // In contained mode with back stack entries, calls popBackStack and reports true. Otherwise it
        // defers to the base class.
        if (containedNavigation && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        } else {
            return super.isActive();
        }
    }

    @Override
    public boolean isOverlayEnabled() {
        return containedNavigation;
    }

    @Override
    protected void onTopInsetChanged() {
        // Stored before the isAdded check so that a page created later still receives it through
        // replaceFragment.
        selectedTab = getTopInset();

        if (!isAdded()) {
            return;
        }

        Fragment page = getChildFragmentManager().findFragmentByTag(fragmentTag);
        if (page instanceof IndexListener) {
            ((IndexListener) page).onIndexChanged(selectedTab);
        }
    }

    public static class Factory implements FragmentFactory {
        @Override
        public Fragment createFragment(Action action) {
            return BaseFragment.attachAction(new BottomNavFragment(), action);
        }

        @Override
        public ScreenMode getRouter() {
            return ScreenMode.MASTER;
        }
    }

    /**
     * Every action is shown inside this fragment as a non-root page, so this always reports true.
     */
    @Override
    public final boolean canHandleAction(Action action) {
        showAction(action);
        return true;
    }

    @Override
    public final boolean canHandleUrl(String url) {
        if (!containedNavigation) {
            return false;
        }

        FragmentManager manager = getChildFragmentManager();
        Fragment top = manager.findFragmentByTag(fragmentTag);

        // Compares url with each page's view id. Every miss calls popBackStackImmediate while back stack entries
        // remain. The walk stops at a match, an empty stack or a page that is not a PageFragment.
        while (top != null && (top instanceof PageFragment)) {
            // Pages popped on a miss are not restored when false is finally returned.
            if (TextUtils.equals(url, ((PageFragment) top).getViewId())) {
                return true;
            }

            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStackImmediate();
                top = manager.findFragmentByTag(fragmentTag);
            } else {
                top = null;
            }
        }
        return false;
    }

    @Override
    public void onKeyboardVisibilityChanged(final boolean opened) {
        if (opened) {
            bottomNav.setVisibility(View.GONE);
        } else {
            bottomNav.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items are loaded here so they are ready when onCreateView builds the menu.
        loadItems();
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // The id is either an index into items or MORE_POSITION, as assigned in buildMenu.
        selectMenuItem(item.getItemId());
        return true;
    }

    @Override
    public void onMessagesChanged(String contentKey) {
        super.onMessagesChanged(contentKey);
        loadItems();
        buildMenu();
        selectMenuItem(0);
        loadContainedSetting();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup target = view.findViewById(ResourceIds.contentContainer);
        View panel = inflater.inflate(ResourceIds3.bottomNavigation, target, true);
        bottomNav = panel.findViewById(ResourceIds.bottomNavigation);
        bottomNav.setOnNavigationItemSelectedListener(this);
        buildMenu();
        applyColors();

        if (savedInstanceState != null && savedInstanceState.containsKey("currentAction")) {
            showAction(savedInstanceState.getParcelable("currentAction"));
        } else {
            selectMenuItem(0);
        }

        loadContainedSetting();

        return setupContainer(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager b = LocalBroadcastManager.getInstance(getContext());
        b.unregisterReceiver(actionReceiver);

        if (getActivity() instanceof TaltetroActivity) {
            ((TaltetroActivity)getActivity()).removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager b = LocalBroadcastManager.getInstance(getContext());
        b.registerReceiver(actionReceiver, new IntentFilter(EXCESS_NAVIGATION_ACTION));

        if (getActivity() instanceof TaltetroActivity) {
            ((TaltetroActivity)getActivity()).addListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentAction != null) {
            outState.putParcelable("currentAction", currentAction);
        }
    }
}
