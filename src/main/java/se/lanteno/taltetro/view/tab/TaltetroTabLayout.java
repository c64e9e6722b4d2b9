/*
 * A TabLayout that turns a JSON array of item objects into custom tab views and keeps the badge
 * labels on those views current. setTabData stores the items, layout name, binder, badge config
 * and data key, then calls buildTabs. buildTabs inflates one view per existing tab, binds it to
 * its item, and registers or unregisters the badge receiver depending on whether a badge config is
 * present. The receiver's callbacks re-run the badge binding over the current custom views, and
 * detaching from the window unregisters the receiver.
 */
package se.lanteno.taltetro.view.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewKt;

import com.google.android.material.tabs.TabLayout;

import app.util.ViewUtils;

import java.util.List;
import java.util.Set;

import app.core.GroupBadgeReceiver;
import app.core.BadgePopulator;
import app.core.BadgeType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import taltetro.binding.BindingResolver;

import app.logging.Logger;

import app.content.ArrayContentSource;
import app.content.Content;
import app.content.JsonContent;

import app.navigation.TabBackgroundHelper;

import se.lanteno.taltetro.Binder;

public class TaltetroTabLayout extends TabLayout {

    private JSONArray items;
    private String layoutName;
    private Binder viewBinder;
    private String dataKey;
    private JSONObject badgeConfig;
    /**
     * All three callbacks do the same work: they re-bind badges on every tab, whatever item ids
     * were reported.
     */
    private GroupBadgeReceiver badgeManager = new GroupBadgeReceiver() {
        @Override
        public void onUnreadCountsUpdated(Set itemIds) {
            refreshBadges(TaltetroTabLayout.this);
        }

        @Override
        public void onItemChanged(String itemId) {
            refreshBadges(TaltetroTabLayout.this);
        }

        @Override
        public void onGroupUnreadChanged(Set itemIds) {
            refreshBadges(TaltetroTabLayout.this);
        }
    };

    /**
     * Static, so the anonymous receiver routes its callbacks through one plain method that
     * delegates to applyBadgeConfig.
     */
    static void refreshBadges(TaltetroTabLayout instance) {
        instance.applyBadgeConfig();
    }

    public TaltetroTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setTabIcon(Drawable icon, int index) {
        TabLayout.Tab tab = this.getTabAt(index);
        if (tab != null) {
            tab.setIcon(icon);
        }
    }

    /**
     * ColorStateList uses the first state set that matches, so colors[0] applies when the tab is
     * not selected and colors[1] when it is.
     */
    private ColorStateList createIconTint(int[] colors) {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_selected},
                new int[]{android.R.attr.state_selected}
        };

        return new ColorStateList(states, colors);
    }

    /**
     * The config's type, value and override strings are each resolved against the item's content
     * before being handed to BadgePopulator.
     */
    private void bindBadgeView(View badgeLabelView, JSONObject config, Content content) {
        BadgeType type = BadgeType.fromString(
            BindingResolver.resolveTextSource(this.getContext(), config.optString("type"), content)
        );
        String data = BindingResolver.resolveTextSource(this.getContext(), config.optString("value"), content);
        String override = BindingResolver.resolveTextSource(this.getContext(), config.optString("override"), content);

        BadgePopulator.populateBadge(badgeLabelView, type, data, override);
    }

    /**
     * Loops over the items array rather than the tab count, so it touches only tabs that have a
     * matching item and already carry a custom view. It does nothing when no badge config was
     * given, and it expects items to be set.
     */
    private void applyBadgeConfig() {
        for (int index = 0; index < this.items.length(); index++) {
            TabLayout.Tab tab = this.getTabAt(index);
            if (tab != null) {
                View customView = tab.getCustomView();
                if (this.badgeConfig != null && customView != null) {
                    JSONObject item = items.optJSONObject(index);
                    // A missing or non-object entry is bound as an empty object, so badge bindings
                    // still resolve.
                    if (item == null) {
                        item = new JSONObject();
                    }
                    Content c = new JsonContent(item);
                    bindBadgeView(customView, this.badgeConfig, c);
                }
            }
        }
    }

    /**
     * Fills only tabs that already exist, because indexes with no tab are skipped. Tabs must
     * therefore be added before setTabData is called.
     */
    private void buildTabs() {
        if(items == null){
            return;
        }
        for (int index = 0; index < items.length(); index++) {
            if (getTabAt(index) != null) {
                View itemView = ViewUtils.createItemView(
                    this,
                    layoutName,
                    this.badgeConfig,
                    getContext(),
                    this.dataKey
                );
                JSONObject item = items.optJSONObject(index);
                if (item == null) {
                    item = new JSONObject();
                }
                Content c = new JsonContent(item);
                // The badge is bound before the general binder runs on the same view.
                if (this.badgeConfig != null) {
                    bindBadgeView(itemView, this.badgeConfig, c);
                }
                this.viewBinder.bind(getContext(), itemView, c);
                TabBackgroundHelper.transferBackground(this, itemView);
                getTabAt(index).setCustomView(itemView);
            }
        }
        // Ids from any earlier build are cleared before the receiver is set up again for the
        // current items.
        this.badgeManager.clearIds();
        if (this.badgeConfig != null) {
            this.badgeManager.register(getContext());
            // The badge config is wrapped under the "itembadge" key before parsing, and the items
            // array serves as the content source.
            JSONObject config = new JSONObject();
            try {
                config.put("itembadge", this.badgeConfig);
                this.badgeManager.parseBadgeItems(
                    getContext(),
                    config,
                    new ArrayContentSource(this.items)
                );
            } catch (JSONException e) {
                Logger.report(
                    e,
                    "Invalid configuration"
                );
            }
        } else {
            this.badgeManager.unregister(getContext());
        }
        // Sets zero padding on every tab view, including tabs that have no matching item.
        for (int index = 0; index < this.getTabCount(); index++) {
            TabLayout.Tab tab = this.getTabAt(index);
            if (tab != null) {
                ViewKt.setPadding(tab.view, 0);
            }
        }
    }

    /**
     * Replaces all fields together and rebuilds the tabs at once. viewBinder must be non-null
     * whenever an existing tab has a matching item.
     */
    public void setTabData(
        JSONArray items, String layoutName,
        Binder viewBinder, JSONObject badgeConfig,
        String dataKey
    ) {
        this.items = items;
        this.badgeConfig = badgeConfig;
        this.layoutName = layoutName;
        this.viewBinder = viewBinder;
        this.dataKey = dataKey;
        buildTabs();
    }

    /**
     * The icon at list position i goes to tab i; null entries and indexes with no tab are skipped.
     * Each icon gets its own ColorStateList built from the same two colors.
     */
    public void setIconTint(List icons, int unselectedColor, int selectedColor) {
        if (icons != null && !icons.isEmpty()) {
            int[] colors = new int[]{unselectedColor, selectedColor};

            for (int i = 0; i < icons.size(); ++i) {
                Drawable icon = (Drawable) icons.get(i);
                if (icon != null) {
                    DrawableCompat.setTintList(icon, this.createIconTint(colors));
                    this.setTabIcon(icon, i);
                }
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with register in buildTabs, so the receiver stops calling back into a detached
        // view.
        this.badgeManager.unregister(getContext());
    }
}
