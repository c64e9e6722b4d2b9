/*
 * Shows a page's content items in a GridView, using CellAdapter for the cells and the page layout
 * settings for spacing, column count and column width. reload applies spacing and then passes
 * loadInBackground a callback object. Its onActivate prepares the empty message, saves the grid
 * state and sets the columns. Its getValue builds the adapter from the page items, and its
 * setValue installs the adapter and can restore the saved state. Receivers registered in
 * onCreateView and removed in onDestroyView trigger refreshes: cell changes reload with state
 * restored, badge and unread changes notify the adapter, and message changes reload according to
 * keepstateonreload.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Set;

import app.cells.CellChangeReceiver;
import app.core.ConfigValue;
import app.core.FragmentFactory;
import app.core.GroupBadgeReceiver;
import app.core.LocalizationManager;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.StringIds;
import app.core.ViewStyler;
import app.core.ViewUtils;
import se.lanteno.taltetro.Action;
import app.util.CellConfigs;
import taltetro.binding.BindingResolver;
import app.content.ContentList;

import org.json.JSONObject;

public class GridPaneFragment extends PageFragment implements CellChangeReceiver.CellChangeListener  {
    private static final String TAG = "u";

    private GridView gridView;

    private TextView emptyView;

    private CellChangeReceiver dataLoader;

    /**
     * Last known top inset, used as pixels in the grid's top padding by applySpacing.
     */
    private int topInset2 = 0;

    /**
     * Refreshes the grid when badge or unread data changes.
     */
    private GroupBadgeReceiver dataObserver = new GroupBadgeReceiver() {
        private void notifyAdapterChanged() {
            ListAdapter adapter = getListView().getAdapter();
            // A null adapter, or an adapter of any other type, fails the instanceof check and
            // falls back to a full reload that restores state.
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            } else {
                reload(true);
            }
        }

        @Override
        public void onUnreadCountsUpdated(Set groups) {
            notifyAdapterChanged();
        }

        @Override
        public void onItemChanged(String id) {
            notifyAdapterChanged();
        }

        @Override
        public void onGroupUnreadChanged(Set group) {
            notifyAdapterChanged();
        }
    };

    @Override
    protected void onTopInsetChanged() {
        // Cached before applyInset so that later applySpacing calls keep the new inset in the top
        // padding.
        topInset2 = getTopInset();
        applyInset(gridView);
    }

    @Override
    protected AbsListView getListView() {
        return gridView;
    }

    @Override
    protected boolean usesCustomLayout() {
        return true;
    }

    private void setupEmptyView(View view) {
        ViewStyler viewStyler = new ViewStyler(getActivity(), getImageLoader(), view);
        viewStyler.setTextStyle(android.R.id.empty, "emptyMessage");
    }

    private void applySpacing() {
        JSONObject layoutConf = getLayoutConfig();

        // Spacing in dp becomes both the gaps between cells and the grid padding. With 8 dp
        // horizontal, 4 dp vertical, an inset of 50 px and 1 dp equal to 2 px, the padding is 16,
        // 58, 16, 8.
        if (layoutConf != null) {
            FragmentActivity context = getActivity();

            // Without an attached activity there is no context for dp conversion, so the current
            // spacing is left as it is.
            if (context == null) {
                Log.w(TAG, "Can not calculate spacing without context");
                return;
            }

            int horizontalSpacingPixels = ViewUtils.dpToPxRounded(context, layoutConf.optInt("horizontalspacing", 0));
            int verticalSpacingPixels = ViewUtils.dpToPxRounded(context, layoutConf.optInt("verticalspacing", 0));
            gridView.setHorizontalSpacing(horizontalSpacingPixels);
            gridView.setVerticalSpacing(verticalSpacingPixels);
            gridView.setPadding(horizontalSpacingPixels, topInset2 + verticalSpacingPixels,
                    horizontalSpacingPixels, verticalSpacingPixels);
        } else {
            // Without a layout config, the only padding kept is the inset at the top.
            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing(0);
            gridView.setPadding(0, topInset2, 0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base view supplies a content container; the grid layout is inflated into it and
        // attached there.
        ViewGroup contentView = (ViewGroup) view.findViewById(ResourceIds2.content_container);
        View wrapperView = inflater.inflate(ResourceIds3.grid_pane, contentView, true);

        gridView = (GridView) wrapperView.findViewById(ResourceIds2.grid);
        emptyView = (TextView) wrapperView.findViewById(android.R.id.empty);
        setupEmptyView(wrapperView);

        // Both receivers are registered here and unregistered in onDestroyView.
        dataLoader = new CellChangeReceiver(getActivity(), this);
        dataLoader.register();

        dataObserver.register(getActivity());

        // The first load runs only once the grid, the empty view and the receivers exist, because
        // the load callbacks use all of them.
        reload(true);

        return setupContainer(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        dataObserver.unregister(getActivity());
        dataLoader.unregister();
    }

    private void bindItems(ContentList items) {
        // Badge ids are cleared before the new items are parsed, so the observer tracks only the
        // current list.
        dataObserver.clearIds();
        dataObserver.parseBadgeItems(getActivity(), getPageConfig(), items);
    }

    /**
     * Subclass hook. The page trigger store serves as the resource source, the page config as the
     * layout, and resolvePaneSize as the container size in pixels.
     */
    protected CellAdapter createCellAdapter(Context context, ContentList items) {
        return new CellAdapter(context, getTriggerStore(), getPageConfig(), items, resolvePaneSize(), getPageType());
    }

    /**
     * Defaults to true both when there is no page config and when the key is absent.
     */
    public boolean keepStateOnReload() {
        JSONObject config = getPageConfig();

        if (config == null) {
            return true;
        } else {
            return config.optBoolean("keepstateonreload", true);
        }
    }

    /**
     * Chooses the area the grid will occupy from the page action's affinity. Without an activity
     * it returns an empty Point, which CellAdapter then sizes against as a zero-width container.
     */
    protected Point resolvePaneSize() {
        FragmentActivity context = getActivity();

        if (context == null) {
            Log.w(TAG, "Trying to resolve pane size without activity");
            return new Point();
        }

        Action currentAction = getPageAction();
        switch (currentAction.getAffinity()) {
            case MASTER:
                return app.util.ViewUtils.getDialogSize(context);
            case DETAIL:
                if (app.util.ViewUtils.isTablet(context)) {
                    return app.util.ViewUtils.getContentSize(context);
                } else {
                    return ViewUtils.getScreenSize(context);
                }
            case FULLSCREEN:
                return ViewUtils.getScreenSize(context);
            // Any other affinity uses the dialog size on tablets and the screen size otherwise.
            default:
                if (app.util.ViewUtils.isTablet(context)) {
                    return app.util.ViewUtils.getDialogSize(context);
                } else {
                    return ViewUtils.getScreenSize(context);
                }
        }
    }

    protected void reload(final boolean restoreState) {
        applySpacing();
        loadInBackground(new ConfigValue() {
            // Grid state captured in onActivate and restored in bindAdapter when restoreState is
            // set.
            private Parcelable savedState;

            @Override
            public void setValue(Object value) {
                bindAdapter((CellAdapter) value);
            }

            @Override
            public void onActivate() {
                // The empty message defaults to the localized string and can be overridden by
                // emptymessage, resolved against the page's content object.
                if (getPageConfig() != null) {
                    String message = LocalizationManager.getInstance().getString(StringIds.EMPTY_MESSAGE);
                    String localized = GridPaneFragment.this.getPageConfig() != null
                            ? BindingResolver.resolveTextSource(GridPaneFragment.this.getActivity(), getPageConfig().optString("emptymessage", message), getContentObject())
                            : message;

                    emptyView.setText(localized);
                    gridView.setEmptyView(emptyView);
                }

                // Saved before setNumColumns runs and before the new adapter replaces the old one.
                savedState = gridView.onSaveInstanceState();

                JSONObject layout = getLayoutConfig();

                // Columns below 1 only occur when a layout config exists, because a null layout
                // gives 1; this is why the branch below can read getLayoutConfig().
                int columns = layout != null ? layout.optInt("columns", -1) : 1;
                if (columns < 1) {
                    // With both width and height set, columns auto-fit to a scaled column width;
                    // with either one missing, the grid gets one column.
                    if (getLayoutConfig().optInt("height", 0) > 0 && getLayoutConfig().optInt("width", 0) > 0) {
                        int desiredWidth = ViewUtils.dpToPxRounded(getActivity(), getLayoutConfig().optInt("width", 0));
                        int spacing = ViewUtils.dpToPxRounded(getActivity(), getLayoutConfig().optInt("horizontalspacing"));

                        double relativeScalingFactor;
                        if (spacing > 0) {
                            relativeScalingFactor = ViewUtils.computeScaleFactorCapped(resolvePaneSize(), desiredWidth, spacing);
                        } else {
                            relativeScalingFactor = ViewUtils.computeScaleFactor(resolvePaneSize(), desiredWidth);
                        }

                        // The cast truncates: a desired width of 300 px with a factor of 0.953
                        // gives 285.9, so the columns are 285 px wide.
                        int scaledColumnWidth = (int)(desiredWidth * relativeScalingFactor);
                        gridView.setColumnWidth(scaledColumnWidth);
                        columns = GridView.AUTO_FIT;
                    } else {
                        columns = 1;
                    }

                    // The sizetofit setting defaults to true here and stretches the columns; false
                    // stretches the gaps instead. The stretch mode is only set when no positive
                    // column count was given.
                    if (getLayoutConfig().optBoolean("sizetofit", true)) {
                        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    } else {
                        gridView.setStretchMode(GridView.STRETCH_SPACING);
                    }
                }

                gridView.setNumColumns(columns);
            }

            @Override
            public boolean isAvailable() {
                // Returns false only when hidereloadindicator is set and the grid already shows
                // items; otherwise it returns true.
                JSONObject pageConfig = getPageConfig();
                if (pageConfig != null && pageConfig.optBoolean("hidereloadindicator", false)) {
                    Adapter currentAdapter = gridView.getAdapter();
                    if (currentAdapter != null && currentAdapter.getCount() != 0) {
                        return false;
                    }
                }

                return true;
            }

            @Override
            public CellAdapter getValue() {
                FragmentActivity context = getActivity();

                // A null result tells bindAdapter that the activity is gone.
                if (context == null) {
                    return null;
                }

                ContentList contents = getItems();

                // Badge items are parsed from the same list before the adapter is built.
                bindItems(contents);

                return createCellAdapter(context, contents);
            }

            public void bindAdapter(CellAdapter adapter) {
                if (adapter == null) {
                    // Activity was destroyed
                    return;
                }

                JSONObject layoutConf = GridPaneFragment.this.getLayoutConfig();
                if (layoutConf != null) {
                    // The cell names used by these items, and the badge cell, are added to
                    // dataLoader, whose change callback reloads this grid.
                    dataLoader.addCells(CellConfigs.resolveUniqueItems(getActivity(), adapter.getItems(), layoutConf, "cell"));
                    dataLoader.addCell(layoutConf.optString("badgecell"));
                }

                // The adapter is wrapped for animation, but the unwrapped adapter handles clicks
                // and long presses.
                gridView.setAdapter(app.util.ViewUtils.withAnimation(adapter, resolveText("animation"), gridView));
                gridView.setOnItemClickListener(adapter);
                gridView.setOnItemLongClickListener(adapter);

                // Reapplies the state saved in onActivate after the new adapter has been set.
                if (restoreState) {
                    gridView.onRestoreInstanceState(savedState);
                }
            }
        });
    }

    /**
     * Factory that reports MASTER as its routing mode and creates a fragment with the page action
     * attached.
     */
    public static class PaneFactory implements FragmentFactory {
        @Override
        public ScreenMode getRouter() {
            return ScreenMode.MASTER;
        }

        @Override
        public GridPaneFragment createFragment(Action pageAction) {
            return (GridPaneFragment)PageFragment.attachAction(new GridPaneFragment(), pageAction);
        }
    }

    @Override
    public void onCellsChanged() {
        // Cell changes always reload and restore the saved grid state.
        reload(true);
    }

    @Override
    public void onMessagesChanged(String action) {
        super.onMessagesChanged(action);
        // Message changes reload with keepstateonreload deciding whether the saved state is
        // restored.
        reload(keepStateOnReload());
    }
}
