/*
 * Paged RecyclerView adapter over JSONObject rows that hands holder creation, binding and actions
 * to a CellBinder built from the same controller. It also serves as the click and long-click
 * listener for its holders. getItemViewType resolves each row's cell layout name and registers it
 * through indexOfLayout; this registration is what later lets onCreateViewHolder map the type back
 * to a layout name. Each row is wrapped in a new JsonContent for every call.
 */
package app.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagedListAdapter;

import app.content.JsonContent;

import taltetro.binding.BindingResolver;

import org.json.JSONObject;

import swipe.SwipeCallbacks;

public final class ListAdapter2 extends PagedListAdapter implements SwipeViewHolder.ItemClickListener, SwipeViewHolder.ItemLongClickListener {
    public static final Companion Companion = new Companion();
    /**
     * Each adapter has its own callback, so the paging key set by an adapter applies only to that
     * instance.
     */
    private final ItemDiffCallback diffCallback;
    private final CellBinder cellBinder;

    /**
     * Contains the logic to create and bind cells and transforms events
     */
    public ListAdapter2(ListController _listController, SwipeCallbacks swipeItemReleaser) {
        this(_listController, swipeItemReleaser, new ItemDiffCallback());
    }

    private ListAdapter2(ListController _listController, SwipeCallbacks swipeItemReleaser, ItemDiffCallback diffCallback) {
        // The callback is passed to super before its paging key is set; this works because the
        // same instance is kept, so the key set below still applies to diffing.
        super(diffCallback);
        this.diffCallback = diffCallback;
        this.cellBinder = new CellBinder(_listController, swipeItemReleaser);
        ItemDiffCallback itemDiffCallback = diffCallback;
        JSONObject listConfig = _listController.getListConfig();
        // Defaults to "index" when the config has no "pagingkey".
        itemDiffCallback.setPagingKey(listConfig.optString("pagingkey", "index"));
    }

    public void bindItem(SwipeViewHolder swipeViewHolder, int i) {
        JSONObject rowData = (JSONObject) getItem(i);
        // Rows are always bound as unselected here.
        this.cellBinder.bind(swipeViewHolder, i, new JsonContent(rowData), false, this, this);
    }

    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.cellBinder.createHolder(parent, viewType);
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Returns false, so the long press is not consumed, when no long-press action is
        // configured.
        if (this.cellBinder.getLongPressAction() != null) {
            JSONObject rowData = (JSONObject) getItem(position);
            return this.cellBinder.performLongPress(new JsonContent(rowData));
        }
        return false;
    }

    @Override
    public void onItemClick(int position) {
        JSONObject rowData = (JSONObject) getItem(position);
        this.cellBinder.showDetail(new JsonContent(rowData));
    }

    @Override
    public int getItemViewType(int i) {
        JSONObject rowData = (JSONObject) getItem(i);
        CellBinder cellBinder = this.cellBinder;
        // Example: row 1 with no selection uses the alternate cell source, or the main one when no
        // alternate is configured.
        String layoutName = BindingResolver.resolveText(cellBinder.getContext(), this.cellBinder.getCellLayout(i, false), new JsonContent(rowData));
        // Only null falls back to "cell-default"; an empty string is registered as its own layout
        // name.
        if (layoutName == null) {
            layoutName = "cell-default";
        }
        return cellBinder.indexOfLayout(layoutName);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((SwipeViewHolder) viewHolder, i);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
