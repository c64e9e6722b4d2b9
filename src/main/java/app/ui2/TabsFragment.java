/*
 * Shows configured views as swipeable tabs, with a matching row of icon or text buttons in the
 * action bar. filterViews keeps only the "views" entries whose "action" the ActionRegistry
 * handles. TabAdapter turns each kept entry into a child fragment, and buildToolbarTabs creates
 * one button per entry in the same order. onCreateView inflates the pager, registers this object
 * as its page listener, then runs populateTabs and buildToolbarTabs in that order. Button clicks
 * move the pager and onPageSelected checks the matching button, which relies on button index and
 * page position being equal. isActive defers to the current tab's fragment.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.core.ActiveCheck;
import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.ViewUtils;

import taltetro.binding.BindingResolver;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

import widget.IconRadioButton;
import widget.TabGroup;

public class TabsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private static final String TAG = "v0";
    private TabGroup tabGroup;
    private ViewPager pager;
    private TabAdapter tabAdapter;

    /**
     * Returns a new array holding only the entries for which handleUrl returns true. An entry with
     * no "action" is tested with an empty string. Returns null when "views" is missing or any
     * entry is not an object.
     */
    private JSONArray filterViews(JSONObject config) {
        JSONArray result;
        try {
            result = new JSONArray();

            JSONArray views = config.getJSONArray("views");
            for (int i = 0; i < views.length(); i++) {
                JSONObject view = views.getJSONObject(i);
                String actionId = view.optString("action");

                if (ActionRegistry.getInstance().handleUrl(getContext(), actionId)) {
                    result.put(view);
                }
            }
        } catch (JSONException e) {
            Logger.log("Could not resolve configured views in configuration: %s", config);
            result = null;
        }

        return result;
    }

    private void populateTabs() {
        JSONObject pageConfig = getPageConfig();
        if (pageConfig == null) {
            Log.w(TAG, "Views are not configured");
            // No config means a null views array, so the adapter reports zero tabs.
            tabAdapter = new TabAdapter(getActivity(), getChildFragmentManager(), null);
            pager.setAdapter(tabAdapter);
            return;
        }

        JSONArray views = filterViews(pageConfig);

        tabAdapter = new TabAdapter(getActivity(), getChildFragmentManager(), views);
        pager.setAdapter(tabAdapter);
        getActivity().invalidateOptionsMenu();

        // Starts on the first entry with "default": true, or on page 0 if none has it; the jump is
        // not animated.
        int position = 0;
        if (views != null) {
            for (int i = 0; i < views.length(); i++) {
                try {
                    JSONObject view = views.getJSONObject(i);
                    if (view.optBoolean("default", false)) {
                        position = i;
                        break;
                    }
                } catch (JSONException e) {
                    // Ignore
                }
            }
        }

        pager.setCurrentItem(position, false);
    }

    private void buildToolbarTabs() {
        Toolbar toolbar = getToolbar();
        int tabId = ResourceIds2.tabGroup;

        // Removing the previous group by its id keeps repeated calls from stacking tab rows. If
        // the method then returns early, the toolbar is left with no tabs.
        View existingTabs = toolbar.findViewById(tabId);
        if (existingTabs != null) {
            toolbar.removeView(existingTabs);
        }

        JSONObject pageConfig = getPageConfig();
        if (pageConfig == null) {
            return;
        }
        try {
            // Buttons are at least 33 by 70 dp with 4 dp side padding. Icons are scaled to fit the
            // minimum size less the padding on both sides, for example 25 by 62 dp in pixels.
            int margin = ViewUtils.dpToPxRounded(getActivity(), 4);
            int minHeight = ViewUtils.dpToPxRounded(getActivity(), 33);
            int minWidth = ViewUtils.dpToPxRounded(getActivity(), 70);

            JSONArray views = filterViews(pageConfig);

            if (views == null || views.length() == 0) {
                return;
            }

            int numViews = views.length();

            // An empty binder set to the page type, used here only to load icon drawables.
            Binder binder = new Binder(new ArrayList());
            binder.setMode(getPageType());

            tabGroup = new TabGroup(getActivity());
            tabGroup.setId(tabId);
            tabGroup.setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < numViews; i++) {
                JSONObject view = views.getJSONObject(i);

                String iconName = view.optString("icon");
                Drawable icon = null;

                if (!TextUtils.isEmpty(iconName)) {
                    try {
                        icon = binder.loadDrawable(getActivity(), iconName);

                        Resources r = getResources();
                        icon = ViewUtils.scaleDrawable(r, icon, minHeight - 2 * margin, minWidth - 2 * margin);
                    } catch (IOException e) {
                        Log.e(TAG, "Could not load iconName", e);
                    }
                }

                RadioButton btn = new IconRadioButton(getActivity());
                // The id equals the position, matching pager indexes.
                btn.setId(i);
                btn.setButtonDrawable(android.R.color.transparent);

                // An icon replaces the text; without one, the "title" is resolved as a text
                // source.
                if (icon != null) {
                    ((IconRadioButton) btn).setIconDrawable(icon);
                    btn.setText("");
                } else {
                    String title = view.optString("title");
                    btn.setText(BindingResolver.resolveTextSource(getActivity(), title, null));
                }

                // Both a "default" entry and the first button call setChecked(true).
                if (view.optBoolean("default", false)) {
                    btn.setChecked(true);
                }

                if (i == 0) {
                    btn.setChecked(true);
                }

                btn.setPadding(margin, 0, margin, 0);
                btn.setGravity(Gravity.CENTER);
                btn.setMinHeight(minHeight);
                btn.setMinWidth(minWidth);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Child order matches views order, so the index is the page position.
                        int index = tabGroup.indexOfChild(view);
                        pager.setCurrentItem(index, true);
                    }
                });

                tabGroup.addView(btn);
            }

            tabGroup.refresh();
            tabGroup.setGravity(Gravity.CENTER);

            // Requires the host to be an AppCompatActivity with a support action bar.
            androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
            androidx.appcompat.app.ActionBar ab = activity.getSupportActionBar();
            ab.setCustomView(tabGroup, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } catch (JSONException e) {
            Log.e(TAG, "No views defined");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // The guard keeps this from re-selecting the page it was just told about.
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position, true);
        }

        if (tabGroup != null) {
            // Assumes tabGroup has a button for every page. Both are built from filterViews on the
            // same config.
            RadioButton rb = (RadioButton) tabGroup.getChildAt(position);
            if (rb.isChecked() == false) {
                rb.setChecked(true);
            }
        }

    }

    @Override
    public boolean isActive() {
        // Only valid after onCreateView sets tabAdapter. Falls back to super when the current
        // fragment is unknown or not an ActiveCheck.
        Fragment f = tabAdapter.getFragmentAt(pager.getCurrentItem());
        if (f instanceof ActiveCheck) {
            return ((ActiveCheck) f).isActive();
        } else {
            return super.isActive();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup bottomBarContainer = (ViewGroup) view.findViewById(ResourceIds2.contentContainer);
        int resId = ResourceIds3.tabsFragment;

        View content = inflater.inflate(resId, bottomBarContainer, true);
        pager = (ViewPager) content.findViewById(ResourceIds2.pager);
        pager.addOnPageChangeListener(this);

        populateTabs();

        buildToolbarTabs();

        return setupContainer(view);
    }

    @Override
    public void onDestroyView() {
        // Pairs with addOnPageChangeListener in onCreateView.
        pager.removeOnPageChangeListener(this);
        super.onDestroyView();
    }

    private class TabAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private final JSONArray views;
        private final Context context;

        /**
         * Maps positions to weak references of fragments made by getItem. FragmentPagerAdapter
         * calls getItem only when its manager has no fragment for that position, so a restored
         * fragment is not recorded here.
         */
        private final SparseArray fragments;

        TabAdapter(Context context, androidx.fragment.app.FragmentManager fm, JSONArray views) {
            super(fm);
            this.views = views;
            this.context = context;

            fragments = new SparseArray();
        }

        @Override
        public int getCount() {
            return views != null ? views.length() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Contained affinity is applied both to the built action and to the fallback.
            ScreenMode affinity = ScreenMode.CONTAINED;

            try {
                JSONObject view = views.getJSONObject(position);
                Action a = new Action.ActionBuilder()
                        .fromJson(getActivity(), view, null, true)
                        .setAffinityMode(affinity)
                        .build(context);

                fragment = ViewRegistry.getInstance().createFragment(a);
            } catch (JSONException e) {
                Log.e(TAG, "Could not create fragment: " + views.opt(position), e);
            }

            // A JSON error or a null result from the registry still yields a fragment, so every
            // position is filled.
            if (fragment == null) {
                fragment = EmptyFragment.create(affinity);
            }

            fragments.put(position, new WeakReference(fragment));

            return fragment;
        }

        public Fragment getFragmentAt(int position) {
            WeakReference ref = (WeakReference) fragments.get(position);
            return ref != null ? (Fragment) ref.get() : null;
        }
    }

    public static class TabsFactory implements FragmentFactory {

        @Override
        public app.core.ScreenMode getRouter() {
            return app.core.ScreenMode.MASTER;
        }

        @Override
        public TabsFragment createFragment(Action action) {
            TabsFragment fragment = new TabsFragment();
            return (TabsFragment) BaseFragment.attachAction(fragment, action);
        }
    }
}
