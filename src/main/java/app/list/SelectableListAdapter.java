/*
 * RecyclerView adapter that binds a list controller's items through a CellBinder and keeps a
 * multi-selection of item positions. When the binder has a selected-cell setting, a tap toggles
 * the position; otherwise it opens the item's detail. Each selection change redraws rows and, when
 * a context and view id exist, posts with scene scope the selected items as JSON plus one
 * true/false event per select trigger. setScope calls loadTriggers, which reads triggers from the
 * list configuration and calls start to subscribe them. stop unsubscribes them, and reset stops
 * before clearing both trigger maps.
 */
package app.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import taltetro.binding.BindingResolver;
import app.content.Content;
import app.content.JsonContent;
import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;
import app.event.bus.FilterSubscriber;
import app.event.bus.PredicateSubscriber;
import app.event.bus.ScopedStartable;
import app.logging.Logger;
import swipe.SwipeCallbacks;
import kotlin.text.StringsKt;
import app.ui2.ItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SelectableListAdapter extends RecyclerView.Adapter implements SwipeViewHolder.ItemClickListener, SwipeViewHolder.ItemLongClickListener, ItemListener, ScopedStartable {
    private final CellBinder controller;
    /**
     * Selected positions as Integer, in the order they were selected. They track positions, not
     * items, so each refers to whatever item sits at that index.
     */
    private ArrayList selectedItems;
    /**
     * PredicateSubscribers keyed by the resolved "topic" field, which start uses as the bus topic.
     * An entry with a repeated topic replaces the earlier one.
     */
    private final HashMap selectTriggers;
    /**
     * FilterSubscribers keyed by their own topic.
     */
    private final HashMap searchTriggers;

    public SelectableListAdapter(ListController _listController, SwipeCallbacks swipeItemReleaser) {
        super();
        selectedItems = new ArrayList();
        selectTriggers = new HashMap();
        searchTriggers = new HashMap();
        controller = new CellBinder(_listController, swipeItemReleaser);
    }

    private final String resolveCellType(int index) {
        // The selected flag lets the configured layout differ for selected cells. The layout text
        // is resolved against the item's own fields.
        String resolvedType = BindingResolver.resolveText(controller.getContext(), controller.getCellLayout(index, selectedItems.contains(Integer.valueOf(index))), new JsonContent(controller.getListController().getItem(index)));
        return resolvedType == null ? "cell-default" : resolvedType;
    }

    private final String buildSelectionJson() {
        JSONArray selection = new JSONArray();
        Iterator iterator = selectedItems.iterator();

        while(iterator.hasNext()){
            int selectionIndex = ((Number)iterator.next()).intValue();
            // Items appear in the order they were selected, not in list order.
            selection.put(controller.getListController().getItem(selectionIndex));
        }

        return selection.toString();
    }

    private final void sendSelectionUpdates() {
        this.sendSelectionEvent();
        this.sendSelectionTriggers();
    }

    /**
     * For each select trigger, posts "event:view/<viewId>/selection/<subscriber topic>" with
     * "true" or "false" from matchesAll over the content source and the selected positions.
     * Nothing is sent without a context and a view id.
     */
    private final void sendSelectionTriggers() {
        Context context = this.controller.getContext();
        if (context != null) {
            String viewId = this.controller.getViewId();
            if (viewId != null) {
                Iterator iterator = this.selectTriggers.values().iterator();

                while(iterator.hasNext()) {
                    PredicateSubscriber trigger = (PredicateSubscriber)iterator.next();
                    // This suffix is the subscriber's topic, set from "triggerid", not the map key
                    // resolved from "topic".
                    String eventName = "event:view/" + this.controller.getViewId() + "/selection/" + trigger.getTopic();
                    String eventValue = String.valueOf(trigger.matchesAll(this.controller.getListController().getContentSource(), this.selectedItems));

                    Event event = new Event(EventScope.SCENE, eventName, eventValue, true, 0, 16, null);
                    EventBusManager.Companion.postEvent(context, event);
                }
            }
        }
    }

    private final void sendSelectionEvent() {
        Context context = this.controller.getContext();
        if (context != null) {
            String viewId = this.controller.getViewId();
            if (viewId != null) {
                // For view id "list1", this posts on "event:view/list1/selection" a JSON array of
                // the selected item objects, "[]" when nothing is selected.
                String eventName = "event:view/" + this.controller.getViewId() + "/selection";
                String eventValue = this.buildSelectionJson();

                Event event = new Event(EventScope.SCENE, eventName, eventValue, true, 0, 16, null);
                EventBusManager.Companion.postEvent(context, event);
            }
        }
    }

    /**
     * Also true for an empty list, which makes onItemSelected's toggle change nothing when no item
     * matched.
     */
    private final boolean containsAllSelected(ArrayList indicesToAdd) {
        if (this.selectedItems.containsAll(indicesToAdd)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * "selecttriggers" must be an array of objects whose topic, triggerid, key and value strings
     * are each resolved against content. "searchtriggers" must be an array of strings. A bad entry
     * is logged and skipped; a value that is not an array skips that whole section.
     */
    public final void loadTriggers(Content content) {
        JSONObject config = this.controller.getListController().getListConfig();
        if (config.has("selecttriggers")) {
            try{
                JSONArray triggers = config.getJSONArray("selecttriggers");
                int i = 0;
                for(int length = triggers.length(); i < length; ++i) {
                    try{
                        JSONObject trigger = triggers.getJSONObject(i);
                        String keyObj = trigger.getString("topic");
                        String topic = BindingResolver.resolveTextSource(this.controller.getContext(), keyObj, content);

                        PredicateSubscriber sub = (new PredicateSubscriber.Builder()).setTarget(this).setTopic(BindingResolver.resolveTextSource(this.controller.getContext(), trigger.getString("triggerid"), content)).setKey(BindingResolver.resolveTextSource(this.controller.getContext(), trigger.getString("key"), content)).setValue(BindingResolver.resolveTextSource(this.controller.getContext(), trigger.getString("value"), content)).build();
                        this.selectTriggers.put(topic, sub);
                    } catch (JSONException e) {
                        Logger.e(e, "Could not create select trigger");
                    }
                }
            } catch (JSONException e) {
                Logger.e(e, "Invalid %s configuration", "selecttriggers");
            }
        }

        if (config.has("searchtriggers")) {
            try{
                JSONArray searchKeys = config.getJSONArray("searchtriggers");
                int i = 0;
                for(int length = searchKeys.length(); i < length; ++i) {
                    try{
                        String keyString = searchKeys.getString(i);
                        FilterSubscriber filterSubscriber = FilterSubscriber.create(this.controller.getListController(), this.controller.getContext(), keyString, content);
                        this.searchTriggers.put(filterSubscriber.getTopic(), filterSubscriber);
                    } catch (JSONException e) {
                        Logger.e(e, "Could not create search trigger");
                    }
                }
            } catch (JSONException e) {
                Logger.e(e, "Invalid %s configuration", "searchtriggers");
            }
        }

        // Subscribes every trigger in the maps, including any left from earlier calls.
        this.start();
    }

    public final ArrayList getExpandedItems() {
        return this.controller.getExpandedItems();
    }

    public final ArrayList getSelectedItems() {
        // Returns the live list; changes made through it bypass redraws and events.
        return this.selectedItems;
    }

    public void bindItem(SwipeViewHolder holder, int position) {
        JSONObject item = this.controller.getListController().getItem(position);
        JsonContent cnt = new JsonContent(item);
        // The adapter passes itself as both click and long-click listener, so taps come back to
        // onItemClick and onItemLongClick.
        this.controller.bind(holder, position, cnt, this.selectedItems.contains(Integer.valueOf(position)), this, this);
    }

    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.controller.createHolder(parent, viewType);
    }

    public final void setExpandedItems(ArrayList expanded) {
        this.controller.setExpandedItems(expanded);
    }

    /**
     * Copies into the adapter's own list. It neither redraws rows nor posts selection events.
     */
    public final void setSelectedItems(ArrayList selected) {
        this.selectedItems.clear();
        this.selectedItems.addAll(selected);
    }

    @Override
    public void setScope(Content content) {
        // Without a scope, bindings resolve against an empty JSON object.
        if (content == null) {
            content = new JsonContent(new JSONObject());
        }
        this.loadTriggers(content);
    }

    @Override
    public void onItemSelected(String key, String value) {
        // An empty value changes nothing and sends no events.
        if (!TextUtils.isEmpty(value)) {
            ArrayList indicesToAdd = new ArrayList();
            int i = 0;

            // An item matches when its value for key is non-empty and occurs inside value,
            // case-sensitively. For value "a,b" and items holding "a", "c" and "b", positions 0
            // and 2 match; value "ab" also matches an item holding "a".
            for(int len = this.controller.getListController().getViewType(); i < len; ++i) {
                String compVal = this.controller.getListController().getItem(i).optString(key);
                if (!TextUtils.isEmpty(compVal) && StringsKt.contains(value, compVal, false)) {
                    indicesToAdd.add(Integer.valueOf(i));
                }
            }

            // If every match is already selected, all of them are deselected. Otherwise they are
            // removed and re-added at the end, so none appears twice.
            if (this.containsAllSelected(indicesToAdd)) {
                this.selectedItems.removeAll(indicesToAdd);
            } else {
                this.selectedItems.removeAll(indicesToAdd);
                this.selectedItems.addAll(indicesToAdd);
            }

            this.notifyDataSetChanged();
            this.sendSelectionUpdates();
        }
    }

    @Override
    public void reset() {
        // stop must run before the clear because it walks the maps to unsubscribe; clearing first
        // would leave the subscribers on the bus.
        this.stop();
        this.selectTriggers.clear();
        this.searchTriggers.clear();
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Without a long-press action, or when the action is not handled, this returns false,
        // reporting the press as unhandled.
        if (this.controller.getLongPressAction() != null) {
            JSONObject item = this.controller.getListController().getItem(position);
            JsonContent cnt = new JsonContent(item);
            boolean handled = this.controller.performLongPress(cnt);
            if (handled) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onItemClick(int position) {
        if (this.controller.getCellSelected() != null) {
            if (this.selectedItems.contains(Integer.valueOf(position))) {
                ArrayList selected = this.selectedItems;
                // Removes at the index found by indexOf; passing the position straight to
                // remove(int) would remove whatever element sits at that index.
                selected.remove(selected.indexOf(Integer.valueOf(position)));
            } else {
                this.selectedItems.add(Integer.valueOf(position));
            }

            // Only the tapped row is redrawn, and its layout can depend on the selected flag.
            this.notifyItemChanged(position);
            this.sendSelectionUpdates();
        } else {
            JSONObject item = this.controller.getListController().getItem(position);
            JsonContent cnt = new JsonContent(item);
            this.controller.showDetail(cnt);
        }

    }

    @Override
    public int getItemCount() {
        // The count comes from the controller's getViewType(); onItemSelected loops over the same
        // bound.
        return this.controller.getListController().getViewType();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the resolved layout name to its index among the binder's layouts;
        // onCreateViewHolder then receives that index as viewType.
        String type = this.resolveCellType(position);
        return this.controller.indexOfLayout(type);
    }

    @Override
    public void start() {
        Context context = this.controller.getContext();
        Iterator iterator;
        if (context != null) {
            iterator = this.selectTriggers.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry trigger = (Map.Entry)iterator.next();
                String topic = (String)trigger.getKey();
                PredicateSubscriber subscriber = (PredicateSubscriber)trigger.getValue();
                // Replaying the current sticky event right after subscribing lets a trigger act on
                // state posted before it subscribed.
                EventBusManager.Companion.subscribe(context, subscriber, topic);
                Event stickyEvent = EventBusManager.Companion.getStickyEvent(context, topic);
                if (stickyEvent != null) {
                    subscriber.onEvent(stickyEvent);
                }
            }

            iterator = this.searchTriggers.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry filter = (Map.Entry)iterator.next();
                String topic = (String)filter.getKey();
                FilterSubscriber subscriber = (FilterSubscriber)filter.getValue();
                EventBusManager.Companion.subscribe(context, subscriber, topic);
                Event stickyEvent = EventBusManager.Companion.getStickyEvent(context, topic);
                if (stickyEvent != null) {
                    subscriber.onEvent(stickyEvent);
                }
            }
        }

    }

    @Override
    public void stop() {
        // The maps are kept, so a later start subscribes the same triggers again.
        Context context = this.controller.getContext();
        Iterator iterator;
        if (context != null) {
            iterator = this.selectTriggers.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry trigger = (Map.Entry)iterator.next();
                PredicateSubscriber subscriber = (PredicateSubscriber)trigger.getValue();
                EventBusManager.Companion.unsubscribe(context, subscriber);
            }

            iterator = this.searchTriggers.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry filter = (Map.Entry)iterator.next();
                FilterSubscriber subscriber = (FilterSubscriber)filter.getValue();
                EventBusManager.Companion.unsubscribe(context, subscriber);
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder, which returns SwipeViewHolders from the binder.
        this.bindItem((SwipeViewHolder)holder, position);
    }
}
