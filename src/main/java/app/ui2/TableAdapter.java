/*
 * Backs a table list view. applyConfig reads a JSON config into cell templates, detail-action
 * attributes, binding keys and a list of distinct cell-type ids, and hands the grouped rows to the
 * superclass through buildItems and setItems. getView and getItemViewType resolve a cell template
 * for each row (selected, even or odd) to a type id, and the id's index in cellTypes picks the
 * view type, so recycled views only receive matching layouts. A click either toggles a set of
 * selected positions, posting selection events on the event bus, or builds and runs a detail
 * action. setScope builds select and search trigger subscribers from the config, and start, stop
 * and reset manage their bus subscriptions, so triggers exist only after setScope has run.
 */
package app.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.cells.CellManager;
import app.core.BadgePopulator;
import app.core.BadgeType;
import app.core.ResourceIds2;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ThemeLoader;
import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;
import app.event.bus.EventSubscriber;
import app.event.bus.FilterSubscriber;
import app.event.bus.PredicateSubscriber;
import app.event.bus.ScopedStartable;
import app.util.CellConfigs;
import app.util.JsonUtils;
import app.util.ViewUtils;
import app.content.Content;
import app.content.ContentList;
import taltetro.binding.BindingResolver;
import app.logging.Logger;
import se.lanteno.taltetro.Action.ActionBuilder;
import se.lanteno.taltetro.Binder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableAdapter extends TableAdapter2 implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ScopedStartable, ItemListener {

    private static final String TAG = "d0";
    private final Context context;
    private final ContentList contentItems;
    private final LayoutInflater inflater;
    private final Theme styler;
    private JSONObject config = null;
    private JSONObject cell = null;
    private JSONObject alternateCell = null;
    private JSONObject selectedCell = null;
    /**
     * Distinct cell-type ids in first-seen order; an id's index here fixes its view type, so the
     * order must stay stable while views are being recycled.
     */
    private List cellTypes;
    private JSONObject itemBadge;
    private String badgeCell;
    /**
     * Select-trigger subscribers keyed by the resolved "topic" they subscribe to on the bus;
     * filled by setScope and cleared by reset.
     */
    private Map selectTriggers = new HashMap<String, PredicateSubscriber>();
    /**
     * Search-trigger subscribers keyed by each subscriber's own topic.
     */
    private Map searchTriggers = new HashMap<String, FilterSubscriber>();
    /**
     * Without a viewid, no selection events are posted.
     */
    private String viewId;
    /**
     * Selected positions as Integers; only created when the layout has a cellselected template, so
     * it stays null otherwise.
     */
    private ArrayList selectedItems;
    // Action attributes
    private String detailTitle;
    private String detailAction;
    private String detailParameter;
    private String detailConfirm;
    private String detailConfig;
    private String detailContent;
    private String detailAffinity;
    private String detailStatistics;
    private String detailTarget;
    private String detailAnimation;
    private boolean forwardContent;
    /**
     * Per view type, whether views of that type received the striped table background and must
     * have it re-applied when recycled.
     */
    private HashMap flagCache;
    /**
     * When true, two extra view types are reserved in getViewTypeCount for rows whose cell id is
     * not in cellTypes.
     */
    private boolean extraViewTypes;
    /**
     * One Binder per resolved bindings key path, recreated on every applyConfig.
     */
    private Map bindingsCache;
    private JSONObject itemBindings;
    private JSONObject longPressAction;
    private JSONObject selectedItemBindings;
    // Delegate for row expansion behavior
    private ExpandableRowHelper cellRenderer;

    /**
     * Context, theme, inflater and row helper are set before applyConfig, because applyConfig
     * resolves cells with the context and configures the row helper.
     */
    public TableAdapter(Context context, JSONObject config, ContentList items, ScreenMode mode, ArrayList initialSelection, ArrayList initialExpanded) {
        setMode(mode);
        this.context = context;
        this.styler = ThemeLoader.getTheme(context);
        this.contentItems = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cellRenderer = new ExpandableRowHelper(context);
        applyConfig(config, items, initialSelection, initialExpanded);
    }

    /**
     * Can be called again to reconfigure the adapter; cellTypes, bindingsCache, extraViewTypes and
     * flagCache are recreated on each call.
     */
    public void applyConfig(JSONObject config, ContentList items, ArrayList initialSelection, ArrayList initialExpanded) {
        this.config = config;
        this.cellTypes = new ArrayList();
        this.bindingsCache = new HashMap();
        extraViewTypes = false;

        if (config != null) {
            this.viewId = config.optString("viewid", null);
            // --- Long Press Action ---
            this.longPressAction = config.optJSONObject("longpressaction");

            setSearchKeys(config.optJSONArray("searchkeys"));

            // Items are grouped into header and item rows by section, with optional boundary
            // markers, before the superclass receives them.
            List headers = buildItems(new SectionResolver(context, config), items,
                config.optJSONObject("boundarymarker"), config.optJSONArray("boundarymarkers"));
            setItems(headers);

            // org.json optString without a default gives an empty string for a missing key, while
            // detailconfig and detailcontent default to null.
            this.detailAction = config.optString("detailaction");
            this.detailTitle = config.optString("detailtitle");
            this.detailParameter = config.optString("detailparameter");
            this.detailConfirm = config.optString("detailconfirm");
            this.detailConfig = config.optString("detailconfig", null);
            this.detailContent = config.optString("detailcontent", null);
            this.detailAffinity = config.optString("detailaffinity");
            this.detailTarget = config.optString("detailtarget");
            this.detailAnimation = config.optString("detailanimation");
            this.detailStatistics = config.optString("detailstatistics");
            this.forwardContent = config.optBoolean("forwardcontent", false);
            this.itemBadge = config.optJSONObject("itembadge");
            // Both binding templates default to the "itembindings" source; for each row they
            // resolve to a key path into this config.
            this.itemBindings = BindingResolver.parseSource(config.optString("itembindingskey", "itembindings"));
            this.selectedItemBindings = BindingResolver.parseSource(config.optString("selecteditembindingskey", "itembindings"));

            // Without a layout, no cell types are collected, so the two extra view types are
            // reserved.
            if (!config.has("layout")) {
                extraViewTypes = true;
            } else {
                JSONObject layout = config.optJSONObject("layout");
                if (layout != null) {
                    this.badgeCell = layout.optString("badgecell");
                    String cellJson = layout.optString("cell");
                    if (!TextUtils.isEmpty(cellJson)) {
                        this.cell = BindingResolver.parseSource(cellJson);
                    }
                    // Collects every distinct cell id the template yields over the items; for
                    // example, ids A, B, A give cellTypes [A, B].
                    addCellTypes(CellConfigs.resolveUniqueItems(context, items, layout, "cell"));

                    // No resolved ids means rows fall back to the base view type, so the extra
                    // view types are reserved.
                    if (cellTypes.size() == 0) {
                        extraViewTypes = true;
                    }

                    String altJson = layout.optString("cellalternate");
                    if (TextUtils.isEmpty(altJson)) {
                        // With no alternate template, odd rows use the same template as even rows.
                        this.alternateCell = this.cell;
                    } else {
                        int prevSize = cellTypes.size();
                        this.alternateCell = BindingResolver.parseSource(altJson);
                        addCellTypes(CellConfigs.resolveUniqueItems(context, items, layout, "cellalternate"));
                        // The alternate template (and below, the selected one) reserves the extra
                        // view types when it contributes no new id.
                        if (prevSize == cellTypes.size()) extraViewTypes = true;
                    }

                    String selectedJson = layout.optString("cellselected");
                    if (!TextUtils.isEmpty(selectedJson)) {
                        // The caller's list is kept as it is, so later toggles change that same
                        // list.
                        this.selectedItems = initialSelection == null ? new ArrayList() : initialSelection;
                        int prevSize = cellTypes.size();
                        this.selectedCell = BindingResolver.parseSource(selectedJson);
                        addCellTypes(CellConfigs.resolveUniqueItems(context, items, layout, "cellselected"));
                        if (prevSize == cellTypes.size()) extraViewTypes = true;
                        // Posts the initial selection right away, so listeners see the restored
                        // state.
                        notifySelectionChanged();
                    }

                    cellRenderer.configure(layout, initialExpanded);
                }
            }
        } else {
            // A null config leaves the superclass with no rows.
            setItems(null);
        }
        // Stripe flags are dropped because the view types may have changed.
        this.flagCache = new HashMap();
    }

    /**
     * Trigger texts are resolved against scopeContent, so one config can subscribe to different
     * topics for each scope. A bad trigger entry is logged and skipped while the others are still
     * built. start() runs at the end, so every trigger built here is subscribed and receives any
     * sticky event at once.
     */
    @Override
    public void setScope(Content scopeContent) {

        if (config != null) {
            // Select triggers configuration
            if (config.has("selecttriggers")) {
                try {
                    JSONArray triggers = config.getJSONArray("selecttriggers");
                    for (int i = 0; i < triggers.length(); i++) {
                        try {
                            JSONObject trigger = triggers.getJSONObject(i);
                            String topic = BindingResolver.resolveTextSource(context, trigger.getString("topic"), scopeContent);
                            // The map key is the resolved "topic", while the subscriber's own
                            // topic comes from "triggerid" and names the selection event posted
                            // for it.
                            PredicateSubscriber subscriber = new PredicateSubscriber.Builder()
                                    .setTarget(this)
                                    .setTopic(BindingResolver.resolveTextSource(context, trigger.getString("triggerid"), scopeContent))
                                    .setKey(BindingResolver.resolveTextSource(context, trigger.getString("key"), scopeContent))
                                    .setValue(BindingResolver.resolveTextSource(context, trigger.getString("value"), scopeContent))
                                    .build();
                            selectTriggers.put(topic, subscriber);
                        } catch (JSONException e) {
                            Logger.error(e, "Could not create select trigger");
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e, "Invalid selecttriggers configuration");
                }
            }
            // Search triggers configuration
            if (config.has("searchtriggers")) {
                try {
                    JSONArray triggers = config.getJSONArray("searchtriggers");
                    for (int i = 0; i < triggers.length(); i++) {
                        try {
                            String topic = triggers.getString(i);
                            FilterSubscriber subscriber = FilterSubscriber.create(this, context, topic, scopeContent);
                            searchTriggers.put(subscriber.getTopic(), subscriber);
                        } catch (JSONException e) {
                            Logger.error(e, "Could not create search trigger");
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e, "Invalid searchtriggers configuration");
                }
            }
            start();
        }
    }

    /**
     * Appends only ids not yet present, keeping first-seen order; a null list is ignored.
     */
    private void addCellTypes(List newTypes) {
        if (newTypes == null) {
            return;
        }
        for (String type : (List<String>) newTypes) {
            if (!cellTypes.contains(type)) {
                cellTypes.add(type);
            }
        }
    }

    /**
     * Unsubscribes before clearing, so no subscriber stays registered once the maps are emptied;
     * the next setScope builds fresh triggers.
     */
    @Override
    public void reset() {
        stop();
        selectTriggers.clear();
        searchTriggers.clear();
    }

    /**
     * Selected rows use the selected template; otherwise even positions use cell and odd positions
     * use alternateCell. The template is then resolved against the row's content to a cell id.
     */
    private String getCellType(int position) {
        JSONObject cellSelected = selectedCell != null && selectedItems.contains(position) ? selectedCell
                : position % 2 == 0 ? cell : alternateCell;
        return BindingResolver.resolveText(context, cellSelected, (Content) getItem(position));
    }

    /**
     * Only base type 2 is refined: the cell id's index in cellTypes adds two per index, and the
     * position's parity adds one. For example, an id at index 1 on position 5 gives 2 + 2 + 1 = 5.
     * Ids not in cellTypes keep 2 plus parity.
     */
    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        if (type == 2) {
            String id = getCellType(position);
            int index = cellTypes.indexOf(id);
            if (index != -1) {
                type += index * 2;
            }
            type += position % 2 == 0 ? 0 : 1;
        }
        return type;
    }

    /**
     * Must cover every value getItemViewType returns: two slots per cell id, plus two reserved
     * slots when extraViewTypes is set. For example, three ids and no extra slots give the
     * superclass count + 6.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + cellTypes.size() * 2 + (!extraViewTypes ? 0 : 2);
    }

    /**
     * The answer is the same for every position: rows are clickable when a detail action, a
     * long-press action with an "action" value, or a selection template exists.
     */
    @Override
    public boolean isEnabled(int position) {
        if (!TextUtils.isEmpty(detailAction)) {
            return true;
        }
        // Items with a long-press action are enabled as well.
        if (longPressAction != null && !TextUtils.isEmpty(longPressAction.optString("action"))) {
            return true;
        }
        return selectedCell != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows the superclass renders itself through getRowView skip all of the item handling
        // below.
        View newRow = getRowView(position, convertView, parent, inflater, styler, context);
        if (newRow != null) {
            return newRow;
        }

        View view = convertView;
        Content data = (Content) getItem(position);

        if (convertView == null) {
            String type = getCellType(position);
            view = ViewUtils.createItemView(parent, type, itemBadge, context, badgeCell);
            if (!CellManager.getInstance(context).hasCell(type)) {
                // Cells unknown to the cell manager get the alternating table background.
                int index = position;
                // Wrapped items take their stripe index from the wrapper.
                if (data instanceof ItemWrapper) {
                    index = ((ItemWrapper) data).getPosition(); // This is the item's index in the data set.
                    // The flag is stored per view type, so recycled views of that type know to
                    // repaint their stripe.
                    CellFlag cellFlag = (CellFlag) flagCache.get(getItemViewType(position));
                    if (cellFlag == null) {
                        cellFlag = new CellFlag();
                        CellFlag.setFlag(cellFlag, true);
                        flagCache.put(getItemViewType(position), cellFlag);
                    }
                }
                // Alternate backgrounds for even and odd items.
                String bgStyleBasic = (index % 2 == 0) ? "tableBackground" : "tableBackgroundAlt";
                styler.applyPressableBackground(context, view, bgStyleBasic);
            }
            view = cellRenderer.prepareRow(view, parent, data);
        } else if (data instanceof ItemWrapper) {
            // A recycled view keeps its old stripe, and the wrapper's index parity can differ from
            // position parity once headers are interleaved, so the stripe is repainted. For
            // example, with a header at position 0, the items at positions 1 and 2 have indexes 0
            // and 1, so position 1 gets tableBackground.
            CellFlag cellFlag = (CellFlag) flagCache.get(getItemViewType(position));
            if (cellFlag != null && CellFlag.isFlagSet(cellFlag)) {
                int index = ((ItemWrapper) data).getPosition();
                String bgStyle = (index % 2 == 0) ? "tableBackground" : "tableBackgroundAlt";
                styler.applyPressableBackground(context, view, bgStyle);
            }
        }

        // Ensure expand button exists/is wired on all rows (new or recycled)
        cellRenderer.setupExpandButton(view, data, position);


        if (itemBadge != null) {
            applyItemBadge(view, data);
        }

        // Bindings run after badge and expand setup on both new and recycled views, so every row
        // shows its current data.
        Binder binder = getItemBindings(position, data);
        binder.bind(context, view, data);

        // The indicator follows isEnabled and is set to GONE when the row is not clickable.
        View tvTitle = view.findViewById(ResourceIds2.enabledIndicator);
        if (tvTitle != null) {
            tvTitle.setVisibility(isEnabled(position) ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    /**
     * Mutable boolean holder kept in flagCache; entries are only created with the flag set.
     */
    private static class CellFlag {
        private boolean flag;
        static boolean isFlagSet(CellFlag f) { return f.flag; }
        static void setFlag(CellFlag f, boolean value) { f.flag = value; }
    }

    /**
     * The title binding of the row's binder wins; an empty result falls back to the resolved
     * detailtitle.
     */
    private String getItemTitle(int position, Content data) {
        String title = getItemBindings(position, data).resolveValue(context, "title", data);
        if (TextUtils.isEmpty(title)) {
            // Fall back to the "detailtitle" attribute.
            title = BindingResolver.resolveTextSource(context, detailTitle, data);
        }
        return title;
    }

    /**
     * An empty index list counts as all selected, because containsAll of an empty list is true.
     */
    private boolean hasAllSelected(ArrayList indexes) {
        return selectedItems.containsAll(indexes);
    }

    /**
     * Posts the full selection first, then one true/false event for each select trigger.
     */
    private void notifySelectionChanged() {
        sendSelectionEvent();
        sendSelectionTriggerEvents();
    }

    /**
     * Each event is named "event:view/<viewId>/selection/<trigger topic>", and its value is "true"
     * or "false" from matchesAll over the content items and the selected indexes.
     */
    private void sendSelectionTriggerEvents() {
        if (viewId != null) {
            for (PredicateSubscriber trigger : (Collection<PredicateSubscriber>) selectTriggers.values()) {
                String topicName = "event:view/" + viewId + "/selection/" + trigger.getTopic();
                String value = String.valueOf(trigger.matchesAll(contentItems, selectedItems));
                Event event = new Event(EventScope.SCENE, topicName, value, true);
                EventBusManager.Companion.postEvent(context, event);
            }
        }
    }

    private void sendSelectionEvent() {
        if (viewId != null) {
            String topicName = "event:view/" + viewId + "/selection";
            Event event = new Event(EventScope.SCENE, topicName, selectedItemsJson(), true);
            EventBusManager.Companion.postEvent(context, event);
        }
    }

    /**
     * Toggles the group of items whose value for key equals value: if all of them are selected
     * they are all deselected, otherwise all are selected. Removing before adding keeps duplicates
     * out of the list. An empty value does nothing, while a value with no matches still posts the
     * events.
     */
    @Override
    public void onItemSelected(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            ArrayList itemsToToggle = new ArrayList();
            // Indexes collected here are into contentItems.
            for (int i = 0; i < contentItems.size(); i++) {
                if (value.equals(contentItems.get(i).getValue(key))) {
                    itemsToToggle.add(i);
                }
            }
            if (hasAllSelected(itemsToToggle)) {
                selectedItems.removeAll(itemsToToggle);
            } else {
                selectedItems.removeAll(itemsToToggle);
                selectedItems.addAll(itemsToToggle);
            }
            notifyDataSetChanged();
            notifySelectionChanged();
        }
    }

    /**
     * With a selection template, a click toggles the clicked position; otherwise it builds and
     * runs the detail action.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (selectedCell != null) {
            if (selectedItems.contains(position)) {
                // Removal goes through indexOf because remove(int) called with the int position
                // would remove by list index, not by value.
                selectedItems.remove(selectedItems.indexOf(position));
            } else {
                selectedItems.add(position);
            }
            notifyDataSetChanged();
            notifySelectionChanged();
        } else {
            Content selectionContent = (Content) parent.getItemAtPosition(position);
            ActionBuilder actionBuilder = new ActionBuilder();
            // The title and every detail attribute below are resolved against the clicked row's
            // content.
            actionBuilder.setTitle(getItemTitle(position, selectionContent));
            if (forwardContent) {
                // If forwardcontent is true, set the full list of items as the source content.
                actionBuilder.setContentList(this.contentItems);
            } else {
                // Otherwise the content is resolved from 'detailcontent'.
                actionBuilder.setContent(context, detailContent, selectionContent);
            }
            // Affinity is set twice: first from the screen mode, then from the resolved
            // detailaffinity.
            actionBuilder.setAction(context, detailAction, selectionContent)
                    .setParameter(context, detailParameter, selectionContent)
                    .setConfirm(context, detailConfirm, selectionContent)
                    .setConfiguration(context, detailConfig, selectionContent)
                    .setSelectionContent(selectionContent)
                    .setAffinity(getMode())
                    .setAffinity(context, detailAffinity, selectionContent)
                    .setTarget(context, detailTarget, selectionContent)
                    .setAnimation(context, detailAnimation, selectionContent)
                    .setStatistics(context, detailStatistics, selectionContent)
                    .build(context).execute(context);
        }
    }

    /**
     * Returns the action's execute result as the consumed flag, or false when no long-press action
     * is configured, so the event is not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
         if (longPressAction != null) {
            Content selectionContent = (Content) parent.getItemAtPosition(position);
            return new ActionBuilder().fromJson(context, longPressAction, selectionContent).setAffinity(getMode()).execute(context);
        } else {
            return false;
        }
    }

    /**
     * Applies a badge to a view based on the 'itemBadge' configuration.
     *
     * @param view The view for the current item.
     * @param data The data for the current item.
     */
    private void applyItemBadge(View view, Content data) {
        // The type, value and override are each resolved against the row's content before the
        // badge is filled.
        BadgeType type = BadgeType.fromString(BindingResolver.resolveTextSource(context, itemBadge.optString("type"), data));
        String value = BindingResolver.resolveTextSource(context, itemBadge.optString("value"), data);
        String override = BindingResolver.resolveTextSource(context, itemBadge.optString("override"), data);
        BadgePopulator.populateBadge(view, type, value, override);
    }

    /**
     * Gets binder for specific row, appying a bindings set from local table configiguration if required.
     * @param position  Row position
     * @param data Row data
     * @return  New or a cached binder
     */
    private Binder getItemBindings(int position, Content data) {
        // Selected rows use the selected bindings template only when one is configured; otherwise
        // they use the common template. The resolved text is a key path into the config.
        String rowBindings = selectedItems != null && selectedItems.contains(position) && selectedItemBindings != null ?
                BindingResolver.resolveText(context, selectedItemBindings, data) : BindingResolver.resolveText(context, itemBindings, data);
        if (TextUtils.isEmpty(rowBindings)) {
            Log.w(TAG, "No item bindings key for item " + data);
            return Binder.EMPTY;
        }

        // Binders are cached per key path, so rows that share a key share one binder.
        Binder binder = (Binder) bindingsCache.get(rowBindings);
        if (binder != null) {
            return binder;
        }

        JSONArray bindings = JsonUtils.getJsonArrayByPath(config, rowBindings);
        // A missing array is not cached, so the path lookup repeats for each such row.
        if (bindings == null) {
            Log.w(TAG, "No item bindings for item " + data);
            return Binder.EMPTY;
        }

        binder = new Binder(bindings);
        binder.setMode(getMode());
        bindingsCache.put(rowBindings, binder);

        return binder;
    }

    public ArrayList getRows() {
        // Expanded rows are tracked by the row helper, not by this adapter.
        return cellRenderer.getExpandedRows();
    }

    /**
     * Returns a String property value for the currently selected items in the context of this selection adapter.
     *
     * @return Json string containing selected {@link Content} items data
     */
    private String selectedItemsJson() {
        // Positions that don't hold Content, or whose content fails to convert, are left out of
        // the array instead of failing the event.
        JSONArray arr = new JSONArray();
        for (int position : (ArrayList<Integer>) selectedItems) {
            if ((getItem(position) instanceof Content)) {
                Content data = (Content) getItem(position);
                try {
                    arr.put(data.toJson());
                } catch (JSONException e) {
                    Log.d(TAG, "Could not convert item to JSON.");
                } catch (UnsupportedOperationException e) {
                    Log.d(TAG, "Content does not support converting to JSON.");
                }
            }
        }
        return arr.toString();
    }


    /**
     * Returns selected items indices as a list
     * @return ArrayList of indices
     */
    public ArrayList getSelectedItems() {
        // Returns the live list rather than a copy; it is null when no selection template is
        // configured.
        return selectedItems;
    }

    /**
     * Subscribes every trigger under its map key and replays the latest sticky event, so a trigger
     * reflects state that was posted before it subscribed.
     */
    @Override
    public void start() {
        for (Map.Entry<String, PredicateSubscriber> entry : (Set<Map.Entry<String, PredicateSubscriber>>) selectTriggers.entrySet()) {
            PredicateSubscriber value = entry.getValue();
            String key = entry.getKey();
            EventBusManager.Companion.subscribe(context, value, key);
            // Immediately process the latest sticky event, if any.
            Event sticky = EventBusManager.Companion.getStickyEvent(context, key);
            if (sticky != null) {
                value.onEvent(sticky);
            }


        }
        for (Map.Entry<String, FilterSubscriber> entry : (Set<Map.Entry<String, FilterSubscriber>>) searchTriggers.entrySet()) {
            FilterSubscriber value = entry.getValue();
            String key = entry.getKey();
            EventBusManager.Companion.subscribe(context, value, key);
            // Search subscribers receive the sticky lookup result even when it is null.
            value.onEvent(EventBusManager.Companion.getStickyEvent(context, key));
        }
    }

    /**
     * Unsubscribes every trigger but keeps the maps, so start can subscribe them again.
     */
    @Override
    public void stop() {
        for (Map.Entry<String, PredicateSubscriber> entry : (Set<Map.Entry<String, PredicateSubscriber>>) selectTriggers.entrySet()) {
            EventSubscriber value = (EventSubscriber) entry.getValue();
            EventBusManager.Companion.unsubscribe(context, value);
        }

        for (Map.Entry<String, FilterSubscriber> entry : (Set<Map.Entry<String, FilterSubscriber>>) searchTriggers.entrySet()) {
            EventSubscriber value = (EventSubscriber) entry.getValue();
            EventBusManager.Companion.unsubscribe(context, value);
        }
    }

}
