/*
 * Feeds a RecyclerView with rows from a DynamicCollection, which loads content for the topic and
 * reports back through onChanged, onPositionChanged, onLoaded and onConfigLoaded. Rows come from a
 * CellValueBinder when one exists and otherwise from the controller. An empty source shows at most
 * one empty cell. Attaching to a RecyclerView reads its square-cell and max-item tags, creates the
 * event binding and subscribes the item event listeners; detaching unsubscribes them and drops the
 * binding. Listener topics that name a view add lookup bindings when a row is bound and empty
 * literal bindings when it is recycled.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ViewAction;
import app.dynamic.layout.SquareFrameLayout;
import app.event.bus.CellValueBinder;
import app.event.bus.EventBusManager;
import app.event.bus.ListCellSubscriber;
import app.events.ViewEventPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Binder;

import app.logging.Logger;

import app.content.Content;

/**
 * A {@link RecyclerView.Adapter} that displays data retrieved from a given data-source.
 *
 */
public final class CollectionAdapter extends RecyclerView.Adapter implements CollectionListener, DynamicCollection.DynamicCollectionListener {

    private final Context context;
    private final String topic;
    private final DynamicCollection controller;
    private final Object viewTag;

    /**
     * Square-cell flag read from the RecyclerView tag on attach. It is null when the tag is
     * missing or not a Boolean, and only TRUE wraps rows in a square frame.
     */
    @Nullable
    private Boolean hasContainer;

    /**
     * Cap on the row count, read from the RecyclerView tag on attach; null means no cap.
     */
    @Nullable
    private Integer maxItemCount;

    /**
     * Created only when the view tag is a String and the controller has items. While it is set, it
     * replaces the controller as the row source.
     */
    @Nullable
    private CellValueBinder eventBinding;

    /**
     * Subscribers currently registered on the event bus. They are cleared on detach and rebuilt
     * after a load or a config change.
     */
    private final List<ListCellSubscriber> itemListeners;

    public CollectionAdapter(Context context, String topic, Object source, Object viewTag, boolean offline) {
        this.context = context;
        this.topic = topic;
        this.viewTag = viewTag;

        // The adapter is handed to the controller twice, and the callbacks below are how loads and
        // changes reach the list.
        controller = new DynamicCollection(this, context, topic, source, this, offline);
        itemListeners = new ArrayList<>();
    }

    /**
     * For each subscriber whose topic parses to a view id, builds a lookup ViewAction that fills
     * that view by its id. An id that appears twice yields two bindings, and a JSON failure only
     * skips that id.
     */
    private List buildImplicitBindings() {
        List<String> trackedViewIds = new ArrayList<>();
        for (ListCellSubscriber input : itemListeners) {
            String topic = input.getTopic();
            String viewId = ViewEventPath.parseViewId(topic);
            if (viewId != null) {
                trackedViewIds.add(viewId);
            }
        }

        List<ViewAction> bindings = new ArrayList<>();
        for (String viewId : trackedViewIds) {
            ViewAction binding = null;
            try {
                // Generate implicit bindings for all implicit subscriptions.
                JSONObject json = new JSONObject();
                json.put("type", "lookup");
                json.put("value", viewId);
                binding = new ViewAction(viewId, json, null, null);
            } catch (JSONException ex) {
                Logger.error(ex, "Failed to generate source for implicit itembinding.");
            }
            if (binding != null) {
                bindings.add(binding);
            }
        }
        return bindings;
    }

    /**
     * Does nothing until an event binding exists. Each entry of itemeventlisteners becomes a
     * subscriber over the controller's items and is subscribed on its topic. A malformed entry
     * ends the loop, and the entries before it stay subscribed.
     */
    private void attachItemListeners() {
        // Attach item listeners, if defined.
        if (eventBinding != null) {
            JSONObject config = controller.getConfig();
            if (config != null && config.has("itemeventlisteners")) {
                try {
                    JSONArray listeners = config.getJSONArray("itemeventlisteners");
                    for (int i = 0, length = listeners.length(); i < length; i++) {
                        ListCellSubscriber subscriber = ListCellSubscriber.create(context, listeners.getJSONObject(i), controller.getItems(), eventBinding);
                        // requireNonNull makes a null subscriber throw here instead of being
                        // subscribed or tracked.
                        EventBusManager.Companion.subscribe(context, subscriber, Objects.requireNonNull(subscriber).getTopic());
                        itemListeners.add(subscriber);
                    }
                } catch (JSONException ex) {
                    Logger.error(ex, "Invalid %s configuration", "itemeventlisteners");
                }
            }
        }
    }

    private void detachItemListeners() {
        for (ListCellSubscriber item : itemListeners) {
            EventBusManager.Companion.unsubscribe(context, item);
        }
        itemListeners.clear();
    }

    /**
     * Needs a String view tag and at least one item; otherwise eventBinding keeps its old value,
     * which is why onLoaded clears it first.
     */
    private void createEventBinding() {
        String key = viewTag instanceof String ? (String) viewTag : null;
        if (key != null && controller.getItems().size() > 0) {
            eventBinding = new CellValueBinder(context, key, controller.getItems());
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Check if we should apply cell view as square.
        hasContainer = recyclerView.getTag(ResourceIds2.squareCellsTag) instanceof Boolean
                ? (Boolean) recyclerView.getTag(ResourceIds2.squareCellsTag)
                : null;

        // Check for maximum number of items defined.
        maxItemCount = recyclerView.getTag(ResourceIds2.maxItemCountTag) instanceof Integer
                ? (Integer) recyclerView.getTag(ResourceIds2.maxItemCountTag)
                : null;

        controller.attachRecyclerView(recyclerView);
        // Order matters here: attachItemListeners does nothing unless createEventBinding has just
        // produced a binding.
        createEventBinding();
        attachItemListeners();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Undoes the attach steps; with the binding cleared, rows come from the controller again.
        super.onDetachedFromRecyclerView(recyclerView);
        controller.detachRecyclerView(recyclerView);
        detachItemListeners();
        eventBinding = null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // A recycled row has its tracked listener views reset before it is reused.
        unbindViewHolder((CellViewHolder) holder);
    }

    /**
     * Compares topics with null handling: two nulls count as equal, so the result is false.
     */
    public final boolean differsFrom(String topic) {
        return this.topic != null ?
                !this.topic.equals(topic) : topic != null;
    }

    private ItemsProvider currentSource() {
        // When the event binding is present, it takes over from the controller as the row source.
        return eventBinding != null ? eventBinding : controller;
    }

    private boolean isEmpty(ItemsProvider source) {
        return source.getItems().size() == 0;
    }

    /**
     * Position 0 of an empty source is the empty cell and is bound with the controller's empty
     * bindings. Any other row gets its position tagged, then is bound with its item plus the
     * implicit lookup bindings.
     */
    public void bindCell(CellViewHolder holder, int position) {
        // Setup binder
        if (position == 0 && isEmpty(currentSource())) {
            Binder binder = new Binder(controller.getEmptyBindings());
            binder.bind(holder.itemView.getContext(), holder.itemView, controller.getItemContext());
        } else {
            PositionTags.tagPosition(holder.itemView, position);

            Content item = currentSource().getItems().get(position);
            controller.bindViewWithExtras(holder.itemView, item, buildImplicitBindings());
        }
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        // With an empty source, view type 0 is taken as the empty cell, which is built from the
        // empty cell key without square wrapping.
        if (viewType == 0 && isEmpty(currentSource())) {
            view = controller.createView(controller.getEmptyCellKey(), viewGroup, ResourceIds3.cellLayout);
        } else {
            view = controller.createViewAt(viewType, viewGroup, ResourceIds3.cellLayout);
            // Objects.equals handles a null flag; only an explicit TRUE tag wraps the row in a
            // SquareFrameLayout.
            if (Objects.equals(hasContainer, Boolean.TRUE)) {
                SquareFrameLayout wrapper = new SquareFrameLayout(viewGroup.getContext());
                view = ViewUtils.wrap(wrapper, view);
            }
        }
        return new CellViewHolder(controller, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCell((CellViewHolder) holder, position);
    }

    public void unbindViewHolder(CellViewHolder holder) {
        // Mirrors buildImplicitBindings but gives each tracked view a literal empty string, so a
        // reused row does not keep the previous item's values. No item context is needed, so null
        // is passed.
        List<ViewAction> bindings = new ArrayList<>();

        List<String> trackedViewIds = new ArrayList<>();
        for (ListCellSubscriber input : itemListeners) {
            String topic = input.getTopic();
            String viewId = ViewEventPath.parseViewId(topic);
            if (viewId != null) {
                trackedViewIds.add(viewId);
            }
        }

        // Generate bindings that unbind tracked views
        for (String key : trackedViewIds) {
            ViewAction binding = null;
            try {
                JSONObject json = new JSONObject();
                json.put("type", "literal");
                json.put("value", "");
                binding = new ViewAction(key, json, null, null);
            } catch (JSONException ex) {
                Logger.error(ex, "Failed to generate unbind bindings for itemeventlistener views.");
            }
            if (binding != null) {
                bindings.add(binding);
            }
        }
        Binder binder = new Binder(bindings);
        binder.bind(holder.itemView.getContext(), holder.itemView, null);
    }

    /**
     * refresh only destroys the controller; updateData calls resume before setContent.
     */
    public final void refresh() {
        controller.destroy();
    }

    public final void updateData(Object source) {
        controller.resume();
        controller.setContent(source);
    }

    @Override
    public void onChanged() {
        // Item data has been modified, some views might need refreshing.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: an empty source shows 1 row if an empty cell is defined and 0 otherwise; 30
        // items with a cap of 12 show 12, and with no cap they show 30.
        if (isEmpty(currentSource())) {
            return controller.hasEmptyCell() ? 1 : 0;
        }
        if (maxItemCount != null && maxItemCount < currentSource().getItems().size()) {
            return maxItemCount;
        }
        return currentSource().getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 of an empty source uses the empty cell's type; any other row asks the
        // controller for the type matching its item under the cell key.
        if (position == 0 && isEmpty(currentSource())) {
            return controller.getViewTypeId(controller.getEmptyCellKey());
        }
        // Check if there is a cell with with matching content where
        // this row could be mapped to.
        Content item = currentSource().getItems().get(position);
        return controller.getViewTypeFor(item, "cell");
    }

    @Override
    public void onPositionChanged(int position) {
        notifyItemChanged(position);
    }

    /**
     * Clearing the binding first lets createEventBinding build a fresh one over the new items, and
     * leaves none when they are empty. Listeners are then resubscribed against that binding.
     */
    @Override
    public void onLoaded() {
        // Drop current event binding (if any) after data source has changed
        eventBinding = null;
        createEventBinding();
        detachItemListeners();
        attachItemListeners();
        notifyDataSetChanged();
    }

    @Override
    public void onConfigLoaded(@NonNull JSONObject object) {
        // A new configuration may change itemeventlisteners, so the subscriptions are rebuilt
        // while the event binding is kept.
        detachItemListeners();
        attachItemListeners();
    }
}
