/*
 * Shows a page's content items in a ListView through a TableAdapter, with an optional floating
 * section header and a configurable empty view. rebuildList is the central path: it registers the
 * cell layouts with the CellChangeReceiver, builds a new adapter from the items and the saved
 * selection and expansion, may wrap it for animation, restores the scroll position and restarts
 * badge tracking. It runs again when cells, messages or badge data change, and is deferred through
 * pendingReload while no activity is attached. Scroll callbacks and adapter data changes call
 * updateStickyHeader, which keeps the header's title and offset in line with the first visible
 * row.
 */
package app.ui2;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.cells.CellChangeReceiver;

import app.event.bus.ScopedStartable;
import app.event.bus.Startable;

import app.util.CellConfigs;

import java.util.ArrayList;
import java.util.Set;

import app.core.FilterableListAdapter;
import app.core.FragmentFactory;
import app.core.GroupBadgeReceiver;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.ViewStyler;
import app.core.ViewUtils;

import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;
import se.lanteno.taltetro.parallax.ParallaxListView;
import se.lanteno.taltetro.view.SectionHeaderView;

import taltetro.binding.BindingResolver;


import app.logging.Logger;

import app.content.ContentException;
import app.content.ContentList;
import app.content.JsonContent;

public class ListCellFragment extends SearchableListFragment implements CellChangeReceiver.CellChangeListener, AbsListView.OnScrollListener, HeaderListener {
    /**
     * Registered in onCreateView and unregistered in onDestroyView; it is given the cell layouts
     * that each rebuild resolves and reports back through onCellsChanged, which rebuilds the list.
     */
    private CellChangeReceiver cellLoader;
    /**
     * First visible position last handled by updateStickyHeader; the starting value of -1 forces
     * the first call to look up the section.
     */
    private int lastFirstPosition = -1;
    /**
     * Position of the section row whose title the header shows; -1 until a title is set, and
     * setTitle runs only when this value changes.
     */
    private int lastSectionIndex = -1;
    private ListView listView;
    private FrameLayout sectionContainer;
    private SectionHeaderView sectionHeader;
    private TextView emptyTextView;
    private FrameLayout emptyContainer;
    /**
     * Set when rebuildList runs without an activity; onResume then rebuilds once and clears the
     * flag.
     */
    private boolean pendingReload;
    /**
     * Row positions restored from saved state and handed to every new TableAdapter; both lists are
     * null when nothing was saved.
     */
    private ArrayList<Integer> expandedCells;
    private ArrayList<Integer> selectedCells;
    /**
     * Selection JSON of the page action; getItems falls back to it when the superclass resolves no
     * items.
     */
    private JSONObject configuration;
    /**
     * Badge and unread changes refresh the list: a BaseAdapter is notified in place, and any other
     * adapter forces a full rebuild.
     */
    private final GroupBadgeReceiver dataChangeListener = new GroupBadgeReceiver() {
        private void refreshAdapter() {
            ListAdapter adapter = getListView().getAdapter();
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            } else {
                rebuildList();
            }
        }

        @Override
        public void onUnreadCountsUpdated(Set allUidKeys) {
            refreshAdapter();
        }

        @Override
        public void onItemChanged(String uid) {
            refreshAdapter();
        }

        @Override
        public void onGroupUnreadChanged(Set groupIds) {
            refreshAdapter();
        }
    };

    private final DataSetObserver adapterDataObserver = new DataSetObserver() {
        private void updateEmptyState() {
            // Only a TableAdapter set directly on the list is handled; pages without a section
            // header and wrapped adapters are skipped.
            if (sectionHeader == null || !(listView.getAdapter() instanceof TableAdapter)) {
                return;
            }
            TableAdapter adapter = (TableAdapter) listView.getAdapter();
            // The backward search starting at 0 checks only row 0, so the header is shown only
            // when the first row is a section row (view type 0).
            int headerPos = findSectionHeaderPosition(0, adapter);
            if (headerPos == -1) {
                sectionHeader.setVisibility(View.GONE);
            } else if (sectionHeader.getVisibility() == View.GONE) {
                sectionHeader.setVisibility(View.VISIBLE);
            }
            updateStickyHeader();
        }

        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onInvalidated() {
            updateEmptyState();
        }
    };

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Saved selection and expansion are read here, before the view and adapter exist, so the
        // first rebuild can apply them.
        configuration = getPageAction().getSelectionJson();
        cellLoader = new CellChangeReceiver(getActivity(), this);
        if (savedState != null) {
            if (savedState.containsKey("listStateCellsSelected")) {
                selectedCells = savedState.getIntegerArrayList("listStateCellsSelected");
            }
            if (savedState.containsKey("listStateCellsExpanded")) {
                expandedCells = savedState.getIntegerArrayList("listStateCellsExpanded");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View v = super.onCreateView(inflater, container, savedState);
        View listContainer = inflater.inflate(ResourceIds3.resIdListLayout,
                (ViewGroup) v.findViewById(ResourceIds2.resIdContentContainer), true);
        sectionContainer = (FrameLayout) listContainer.findViewById(ResourceIds2.resIdSectionContainer);
        listView = (ListView) listContainer.findViewById(android.R.id.list);
        applyInset(listView);
        emptyTextView = listContainer.findViewById(android.R.id.empty);
        emptyContainer = (FrameLayout) listContainer.findViewById(ResourceIds2.resIdEmptyContainer);
        listView.setOnScrollListener(this);
        setupEmptyLabel(listContainer);
        // Listeners are registered with the view and unregistered in onDestroyView, so they never
        // outlive it; the list is then built at once.
        dataChangeListener.register(getActivity());
        cellLoader.register();
        rebuildList();
        return setupContainer(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataChangeListener.unregister(getActivity());
        cellLoader.unregister();
    }

    @Override
    protected void onTopInsetChanged() {
        applyInset(listView);
    }

    @Override
    public void showHeader() {
        if (sectionHeader != null) {
            sectionHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideHeader() {
        if (sectionHeader != null) {
            sectionHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCellsChanged() {
        rebuildList();
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateStickyHeader();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScrolled(int scrollY) {
        updateStickyHeader();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Startable adapters are stopped on pause; onResume starts them again unless a pending
        // rebuild replaces the adapter.
        if (listView.getAdapter() instanceof Startable) {
            ((Startable) listView.getAdapter()).stop();
        }
    }

    @Override
    public void onMessagesChanged(String messageId) {
        super.onMessagesChanged(messageId);
        rebuildList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A rebuild deferred while detached runs now; the new adapter replaces the old one, so the
        // old one is not restarted.
        if (pendingReload) {
            rebuildList();
            pendingReload = false;
        } else if (listView.getAdapter() instanceof Startable) {
            ((Startable) listView.getAdapter()).start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The two lists are stored under the same keys that onCreate reads back.
        if (listView.getAdapter() instanceof TableAdapter) {
            outState.putIntegerArrayList("listStateCellsSelected", ((TableAdapter) listView.getAdapter()).getSelectedItems());
            outState.putIntegerArrayList("listStateCellsExpanded", ((TableAdapter) listView.getAdapter()).getRows());
        }
    }

    private void setupEmptyLabel(View containerView) {
        new ViewStyler(getActivity(), getImageLoader(), containerView).setTextStyle(android.R.id.empty, "emptyMessage");
    }

    private void setupEmptyView() {
        if (getPageConfig() == null) {
            return;
        }
        // An 'emptycell' entry takes priority and shows a bound cell; otherwise the 'emptymessage'
        // text is resolved against the content object. With no page config the empty view is left
        // unchanged.
        if (getPageConfig().has("emptycell")) {
            emptyContainer.removeAllViews();
            emptyContainer.addView(createEmptyCellView());
            listView.setEmptyView(emptyContainer);
        } else {
            emptyTextView.setText(BindingResolver.resolveTextSource(getActivity(),
                    getPageConfig().optString("emptymessage"),
                    getContentObject()));
            listView.setEmptyView(emptyTextView);
        }
    }

    // Keeps the floating section header in line with the section of the first visible row.
    private void updateStickyHeader() {
        if (sectionHeader == null) {
            return;
        }
        if (!(listView.getAdapter() instanceof TableAdapter)) {
            return;
        }

        // On a ParallaxListView the header follows the list's own Y position, so it stays on the
        // list's top edge as the list moves.
        int baseY = 0;
        if (listView instanceof ParallaxListView) {
            float scrollY = listView.getY();
            baseY = (int) scrollY;
        }
        sectionHeader.setTranslationY(baseY);

        TableAdapter adapter = (TableAdapter) listView.getAdapter();
        int firstPosition = listView.getFirstVisiblePosition();
        // With the same first row as last time, only the push-up is recomputed: when the next row
        // is a section row and its top comes within the header's height, the header slides up by
        // the overlap.
        if (firstPosition == lastFirstPosition) {
            int adjY;
            int nextType = getNextItemViewType(firstPosition, adapter);
            if (nextType == 0 && listView.getChildCount() > 1) {
                // Child 1 is the row after the first visible one, matching nextType, which looks
                // at firstPosition + 1.
                View child = listView.getChildAt(1);
                if (child.getTop() < sectionHeader.getMeasuredHeight()) {
                    // Example: second child top 30, header height 48. The header is placed 18 px above
                    // baseY.
                    adjY = child.getTop() - sectionHeader.getMeasuredHeight();
                    sectionHeader.setTranslationY(baseY + adjY);
                }
            }
            // Leaving early keeps the translation at baseY whenever no overlap applies, which
            // undoes any earlier push-up.
            return;
        }
        lastFirstPosition = firstPosition;

        // Nearest section row at or above the first visible row; for example, first visible 7 with
        // section rows at 3 and 9 gives 3, and rows above the first section give -1.
        int itemIndex = findSectionHeaderPosition(firstPosition, adapter);

        if (itemIndex == -1) {
            sectionHeader.setVisibility(View.GONE);
        } else if (sectionHeader.getVisibility() == View.GONE) {
            sectionHeader.setVisibility(View.VISIBLE);
        }

        // The title changes only when a different section takes over, and never for -1.
        if (itemIndex != lastSectionIndex && itemIndex != -1) {
            sectionHeader.setTitle(getSectionTitle(itemIndex, adapter));
            lastSectionIndex = itemIndex;
        }
    }

    /**
     * Scans backwards with view type 0 marking a section row; the cost grows with the distance to
     * the previous section.
     */
    private int findSectionHeaderPosition(int startPos, TableAdapter adapter) {
        for (int i = startPos; i >= 0; i--) {
            if (adapter.getItemViewType(i) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Past the last row it returns -1, which never equals 0, so the last row never pushes the
     * header up.
     */
    private int getNextItemViewType(int sourceIndex, TableAdapter adapter) {
        int next = sourceIndex + 1;
        if (next >= adapter.getCount()) {
            return -1;
        }
        return adapter.getItemViewType(next);
    }

    /**
     * Returns an empty title for rows that are not section rows or whose item is not a String.
     */
    private String getSectionTitle(int sectionPosition, TableAdapter adapter) {
        if (adapter.getItemViewType(sectionPosition) == 0) {
            Object item = adapter.getItem(sectionPosition);
            if (item instanceof String) {
                return (String) item;
            }
        }
        return "";
    }

    @Override
    protected AbsListView getListView() {
        return listView;
    }

    private View createEmptyCellView() {
        // The empty cell uses the 'emptybindings' array, the resolved 'emptycell' text and the
        // empty-cell layout, with emptyContainer as parent.
        Binder binder = new Binder(getPageConfig().optJSONArray("emptybindings"));
        ViewRegistry resolver = ViewRegistry.getInstance();
        String text = getEmptyCellText();
        return resolver.createCellView(getActivity(),
                emptyContainer,
                text,
                ResourceIds3.resIdEmptyCellLayout,
                binder,
                getContentObject(),
                null);
    }

    private String getEmptyCellText() {
        return BindingResolver.resolveTextSource(getActivity(),
                getPageConfig().optString("emptycell"),
                getContentObject());
    }

    private void rebuildList() {
        FragmentActivity activity = getActivity();
        // Nothing can be inflated or resolved without an activity, so the rebuild waits for
        // onResume.
        if (activity == null) {
            pendingReload = true;
            return;
        }
        setupEmptyView();

        JSONObject layoutConfig = getLayoutConfig();

        // The outgoing adapter's scope is reset before the adapter is replaced.
        if (listView.getAdapter() instanceof ScopedStartable) {
            ((ScopedStartable) listView.getAdapter()).reset();
        }

        // The scroll state is taken before the adapter is swapped and restored afterwards, so a
        // rebuild keeps the user's place.
        Parcelable scrollState = listView.onSaveInstanceState();

        ContentList items = getItems();
        // The layouts for the normal, alternate and badge cell roles are each registered with
        // cellLoader before the adapter that uses them is built.
        cellLoader.addCells(CellConfigs.resolveUniqueItems(getActivity(), items, layoutConfig, "cell"));
        cellLoader.addCells(CellConfigs.resolveUniqueItems(getActivity(), items, layoutConfig, "cellalternate"));
        cellLoader.addCells(CellConfigs.resolveUniqueItems(getActivity(), items, layoutConfig, "badgecell"));
        // Each rebuild gets a new TableAdapter carrying the restored selection and expansion; the
        // observer keeps the header in step with its data changes.
        TableAdapter adapter = new TableAdapter(getActivity(), getPageConfig(), items, getPageType(), selectedCells, expandedCells);
        adapter.registerDataSetObserver(adapterDataObserver);

        // A section header exists only while the config has 'section' or 'sectionkey': it is
        // created once from the adapter, pinned to the top of sectionContainer, and removed when
        // the config no longer asks for it.
        boolean hasSection = getPageConfig() != null
                && (getPageConfig().has("section") || getPageConfig().has("sectionkey"));
        if (sectionHeader == null && hasSection) {
            View headerView = adapter.getSectionHeaderView(
                    null, sectionContainer, LayoutInflater.from(getContext()), getImageLoader(), "");
            sectionHeader = (SectionHeaderView) headerView;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            sectionContainer.addView(sectionHeader, lp);
        } else if (sectionHeader != null && !hasSection) {
            sectionContainer.removeView(sectionHeader);
            sectionHeader = null;
        }

        ListAdapter adapterToUse = app.util.ViewUtils.withAnimation(adapter, resolveText("animation"), listView);
        // If the animation wrapper is not Filterable, it is wrapped again together with the
        // TableAdapter, so bindFilter still gets a Filterable adapter.
        if (adapterToUse != adapter && !(adapterToUse instanceof Filterable)) {
            adapterToUse = new FilterableListAdapter(adapterToUse, adapter);
        }

        listView.setAdapter(adapterToUse);
        bindFilter(listView);
        startCellDataLoading(items);
        // Click handlers are the TableAdapter itself, whatever wrapper the list displays.
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
        listView.onRestoreInstanceState(scrollState);

        // A boundary index from the adapter overrides the restored scroll position; -1 means there
        // is none.
        int savedScroll = adapter.getBoundaryIndex();
        if (savedScroll != -1) {
            ViewUtils.scrollToPosition(listView, savedScroll);
        }

        // The new adapter's scope is set only after it is installed, matching the reset of the old
        // one.
        if (listView.getAdapter() instanceof ScopedStartable) {
            ((ScopedStartable) listView.getAdapter()).setScope(getContentObject());
        }
        applyListDividers(listView);
    }

    private void startCellDataLoading(ContentList items) {
        // Tracked ids are cleared and parsed again, so only the current items' badges trigger
        // refreshes.
        dataChangeListener.clearIds();
        dataChangeListener.parseBadgeItems(getActivity(), getPageConfig(), items);
    }

    @Override
    public ContentList getItems() {
        // Items from the superclass win; otherwise the list under getItemContentKey is read from
        // the selection JSON, giving null when there is no configuration or the lookup fails.
        ContentList resolvedItems = super.getItems();
        if (resolvedItems != null) {
            return resolvedItems;
        }
        if (configuration == null) {
            return null;
        }
        JsonContent expression = new JsonContent(configuration);
        String key = getItemContentKey();
        try {
            return expression.getList(key);
        } catch (ContentException e) {
            Logger.error(e, "Could not find values");
            return null;
        }
    }


    /**
     * Creates list fragments routed to the MASTER screen mode, attaching the action through
     * PageFragment.
     */
    public static class Factory implements FragmentFactory {
        @Override
        public ScreenMode getRouter() {
            return ScreenMode.MASTER;
        }

        @Override
        public ListCellFragment createFragment(Action action) {
            return (ListCellFragment) PageFragment.attachAction(new ListCellFragment(), action);
        }
    }
}
