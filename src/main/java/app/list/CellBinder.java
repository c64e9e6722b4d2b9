/*
 * Reads the list's JSON config once, at construction, into final fields: cell layout sources,
 * item-binding sources, badge settings, detail settings and long-press action settings. It then
 * uses those fields to create and fill SwipeViewHolder rows. createHolder builds a frame, which is
 * either a configured badge cell or an inflated default frame, puts the content cell view inside
 * it and attaches swipe actions. bind fills a holder through a Binder that is looked up by a key
 * resolved per item and then cached. The view type given to createHolder must be an index already
 * returned by indexOfLayout, because layoutNames grows only there.
 */
package app.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.cells.CellConfigException;
import app.cells.CellManager;
import app.cells.CellNotFoundException;
import app.core.BadgePopulator;
import app.core.Layouts;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewIds;
import app.ui2.ExpandableRowHelper;
import app.util.JsonUtils;

import app.content.Content;

import taltetro.binding.BindingResolver;

import java.util.ArrayList;
import java.util.HashMap;

import app.logging.Logger;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

import swipe.SwipeCallbacks;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CellBinder {
    /**
     * List handed to cellStyler.configure in the constructor; setExpandedItems refills this same
     * instance instead of assigning a new one, since the field is final.
     */
    private final ArrayList expandedItems;
    /**
     * View-type registry: a layout name's index in this list is the view type RecyclerView passes
     * back to createHolder. Entries are only appended, never removed.
     */
    private final ArrayList layoutNames;
    /**
     * Maps a resolved bindings key to its Binder. Only successful lookups are stored.
     */
    private final HashMap bindingCache;
    private final ListController listController;
    private final SwipeCallbacks swipeReleaser;
    private final Theme themeHelper;
    private final JSONObject cellLayout;
    /**
     * Same object as cellLayout when "cellalternate" is missing or empty, so even and odd rows
     * then share one source.
     */
    private final JSONObject cellAlternateLayout;
    /**
     * Null when "cellselected" is missing or empty. When set, it makes rows clickable and
     * overrides the even/odd choice for selected rows.
     */
    private final JSONObject cellSelectedLayout;
    private final boolean hasExpandedRowHeight;
    private final String badgeCell;
    private final JSONObject itemBadge;
    private final ExpandableRowHelper cellStyler;
    private final JSONObject itemBindings;
    private final JSONObject selectedItemBindings;
    private final JSONObject longPressAction;
    private final String detailAction;
    private final String detailTitle;
    private final String detailContent;
    private final String detailParameter;
    private final String detailConfirm;
    private final String detailConfig;
    private final String detailAffinity;
    private final String detailTarget;
    private final String detailStatistics;
    private final boolean forwardContent;
    /**
     * True when any one of the detail action, the long-press action name or the selected layout is
     * present; createHolder uses it to show the overlay.
     */
    private final boolean clickable;
    private final String viewId;
    private final JSONArray swipeLeftActions;
    private final JSONArray swipeRightActions;

    public CellBinder(ListController _listController, SwipeCallbacks _swipeItemReleaser) {
        JSONObject cellSource;
        this.expandedItems = new ArrayList();
        this.layoutNames = new ArrayList();
        this.bindingCache = new HashMap();
        this.listController = _listController;
        this.swipeReleaser = _swipeItemReleaser;
        JSONObject config = _listController.getListConfig();
        Theme theme = ThemeLoader.getTheme(_listController.getContext());
        this.themeHelper = theme;
        JSONObject layoutConfig = config.optJSONObject("layout");
        // optString returns "" for a missing key, so a missing "cell" and an empty "cell" both
        // fall back to "cell-default". layoutConfig may be null when the config has no "layout"
        // object.
        String cellName = layoutConfig != null ? layoutConfig.optString("cell") : null;
        if (TextUtils.isEmpty(cellName)) {
            cellSource = BindingResolver.parseSource("cell-default");
        } else {
            cellSource = BindingResolver.parseSource(cellName);
        }
        this.cellLayout = cellSource;
        String alternateCellName = layoutConfig != null ? layoutConfig.optString("cellalternate") : null;
        if (TextUtils.isEmpty(alternateCellName)) {
            this.cellAlternateLayout = this.cellLayout;
        } else {
            this.cellAlternateLayout = BindingResolver.parseSource(alternateCellName);
        }
        String selectedCellName = layoutConfig != null ? layoutConfig.optString("cellselected") : null;
        this.cellSelectedLayout = !TextUtils.isEmpty(selectedCellName) ? BindingResolver.parseSource(selectedCellName) : null;
        // Only the presence of "expandedrowheight" matters here, not its value. createHolder adds
        // a badge image to the holder when it is present.
        this.hasExpandedRowHeight = layoutConfig != null && layoutConfig.has("expandedrowheight");
        this.badgeCell = layoutConfig != null ? layoutConfig.optString("badgecell") : null;
        this.itemBadge = config.optJSONObject("itembadge");
        this.cellStyler = new ExpandableRowHelper(_listController.getContext());
        // Runs after expandedItems is created, so the helper receives the list this class later
        // refills.
        this.cellStyler.configure(layoutConfig, this.expandedItems);
        this.itemBindings = BindingResolver.parseSource(config.optString("itembindingskey", "itembindings"));
        // Both keys default to "itembindings", so without "selecteditembindingskey" selected and
        // unselected rows resolve their bindings from the same source.
        this.selectedItemBindings = BindingResolver.parseSource(config.optString("selecteditembindingskey", "itembindings"));
        this.longPressAction = config.optJSONObject("longpressaction");
        this.detailAction = config.optString("detailaction");
        this.detailTitle = config.optString("detailtitle");
        this.detailContent = config.optString("detailcontent");
        this.detailParameter = config.optString("detailparameter");
        this.detailConfirm = config.optString("detailconfirm");
        this.detailConfig = config.optString("detailconfig");
        this.detailAffinity = config.optString("detailaffinity");
        this.detailTarget = config.optString("detailtarget");
        this.detailStatistics = config.optString("detailstatistics");
        this.forwardContent = config.optBoolean("forwardcontent", false);
        // Example: detailaction "", longpressaction {"action":"share"}, no cellselected gives
        // true, because the long-press action name is non-empty.
        this.clickable = (TextUtils.isEmpty(this.detailAction) && TextUtils.isEmpty(this.longPressAction != null ? this.longPressAction.optString("action") : null) && this.cellSelectedLayout == null) ? false : true;
        this.viewId = config.optString("viewid");
        this.swipeLeftActions = config.optJSONArray("swipeleftactions");
        this.swipeRightActions = config.optJSONArray("swiperightactions");
    }

    /**
     * Returns Binder.EMPTY when the key resolves empty or names no array. Failures are not cached,
     * so they are looked up and logged again on every bind.
     */
    private final Binder getItemBindings(Content content, boolean selected) {
        // The resolved text is used both as the cache key and as a path into the list config, so
        // items that resolve to the same key share one Binder.
        String bindingsKey = BindingResolver.resolveText(this.listController.getContext(), this.itemBindings, content);
        if (selected) {
            // For selected rows the key just resolved from itemBindings is replaced by the one
            // from selectedItemBindings.
            bindingsKey = BindingResolver.resolveText(this.listController.getContext(), this.selectedItemBindings, content);
        }
        if (TextUtils.isEmpty(bindingsKey)) {
            Logger.warn("No item bindings key for item %s", content);
            return Binder.EMPTY;
        }
        Binder binder = (Binder) this.bindingCache.get(bindingsKey);
        if (binder != null) {
            return binder;
        }
        // Example: the key "itembindings" selects the JSON array stored at that path in the list
        // config.
        JSONArray bindingsArray = JsonUtils.getJsonArrayByPath(this.listController.getListConfig(), bindingsKey);
        if (bindingsArray == null) {
            Logger.warn("No item bindings for item %s", content);
            return Binder.EMPTY;
        }
        Binder newBinder = new Binder(bindingsArray);
        newBinder.setMode(this.listController.getActionHandler());
        this.bindingCache.put(bindingsKey, newBinder);
        return newBinder;
    }

    private final String getTitle(Content content) {
        // Uses the item's "title" binding; when it resolves empty, falls back to the detailtitle
        // source resolved against the same content.
        String valueOrEmpty = getItemBindings(content, false).resolveValue(this.listController.getContext(), "title", content);
        return TextUtils.isEmpty(valueOrEmpty) ? BindingResolver.resolveTextSource(this.listController.getContext(), this.detailTitle, content) : valueOrEmpty;
    }

    /**
     * Row binding: content and the Binder for the selected state go to the holder; the badge is
     * bound only when "itembadge" is configured. The click listener is enabled only for a detail
     * action or a selected layout, and the long-press listener only for a non-empty long-press
     * action name.
     */
    public final void bind(SwipeViewHolder holder, int position, Content content, boolean selected, SwipeViewHolder.ItemClickListener itemClickListener, SwipeViewHolder.ItemLongClickListener itemLongClickListener) {
        holder.bind(content, this.listController, position, this.themeHelper, this.cellStyler, getItemBindings(content, selected));
        JSONObject badgeConfig = this.itemBadge;
        if (badgeConfig != null) {
            holder.bindBadge(this.listController, badgeConfig, content);
        }
        holder.setItemClickListener(!TextUtils.isEmpty(this.detailAction) || this.cellSelectedLayout != null, position, itemClickListener);
        JSONObject longPress = this.longPressAction;
        holder.setItemLongClickListener(!TextUtils.isEmpty(longPress != null ? longPress.optString("action") : null), position, itemLongClickListener);
    }

    public final SwipeViewHolder createHolder(ViewGroup parent, int viewType) {
        // Throws IndexOutOfBoundsException when viewType was never returned by indexOfLayout.
        String layoutName = (String) this.layoutNames.get(viewType);
        CellManager cellManager = CellManager.getInstance(this.listController.getContext());
        FrameLayout frameLayout = null;
        // The badge cell is used only when it is named and the cell manager has it. Configuration
        // or lookup failures are logged and leave frameLayout null, so the default frame below is
        // used instead.
        if (!TextUtils.isEmpty(this.badgeCell) && cellManager.hasCell(this.badgeCell)) {
            try {
                // The badge cell's root must be a FrameLayout; otherwise the cast throws
                // ClassCastException, which is not one of the exceptions caught here.
                frameLayout = (FrameLayout) cellManager.createCell(this.listController.getContext(), this.badgeCell, parent);
            } catch (CellConfigException e) {
                Logger.error(e, "Invalid badge configuration");
            } catch (CellNotFoundException e) {
                Logger.error(e, "No configuration for badge");
            }
        }
        Theme theme = ThemeLoader.getTheme(this.listController.getContext());
        if (frameLayout == null) {
            frameLayout = (FrameLayout) LayoutInflater.from(this.listController.getContext()).inflate(Layouts.cellFrame, parent, false);
            BadgePopulator.setupBadge(frameLayout, theme);
        }
        // The badge container starts hidden on every new holder.
        ViewGroup viewGroup = frameLayout != null ? (ViewGroup) frameLayout.findViewById(ViewIds.badgeContainer) : null;
        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
        }
        // The content view for layoutName is created inside the frame.
        View cellView = ViewRegistry.getInstance().createCellView(this.listController.getContext(), frameLayout, layoutName, Layouts.cellContent, null, null, null);
        ViewGroup.LayoutParams layoutParams = cellView.getLayoutParams();
        // The frame takes the height the cell layout declared, and the cell then fills the frame.
        // Example: a cell declared 72dp tall gives a 72dp frame, and the cell itself becomes
        // MATCH_PARENT.
        frameLayout.getLayoutParams().height = layoutParams.height;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        SwipeViewHolder swipeViewHolder = new SwipeViewHolder(frameLayout);
        swipeViewHolder.setContentView(cellView);
        if (this.hasExpandedRowHeight) {
            swipeViewHolder.addBadgeImage(parent.getContext());
        }
        swipeViewHolder.initSizes(parent);
        // Swipe actions are read again from the list config for each holder; a missing array gives
        // null.
        JSONArray leftActions = this.listController.getListConfig().optJSONArray("swipeleftactions");
        swipeViewHolder.buildLeftActions(leftActions, this.swipeReleaser, theme);
        swipeViewHolder.buildRightActions(this.listController.getListConfig().optJSONArray("swiperightactions"), this.swipeReleaser, theme);
        // The background is locked when the layout has theme overrides in the cell manager.
        swipeViewHolder.setBackgroundLocked(CellManager.getInstance(parent.getContext()).hasThemeOverrides(layoutName));
        swipeViewHolder.setOverlayVisible(this.clickable);
        return swipeViewHolder;
    }

    public final JSONObject getCellSelected() {
        return this.cellSelectedLayout;
    }

    public final Context getContext() {
        return this.listController.getContext();
    }

    public final ArrayList getExpandedItems() {
        return this.expandedItems;
    }

    public final ListController getListController() {
        return this.listController;
    }

    public final JSONObject getLongPressAction() {
        return this.longPressAction;
    }

    // Odd rows use the alternate cell layout.
    public final JSONObject getCellLayout(int position, boolean selected) {
        JSONObject cellSelected = this.cellSelectedLayout;
        if (cellSelected != null && selected) {
            return cellSelected;
        }
        if (position % 2 == 0) {
            return this.cellLayout;
        }
        return this.cellAlternateLayout;
    }

    public final String getViewId() {
        return this.viewId;
    }

    // Registers the layout name as a new view type on first use.
    public final int indexOfLayout(String name) {
        int index = this.layoutNames.indexOf(name);
        if (index != -1) {
            return index;
        }
        this.layoutNames.add(name);
        return this.layoutNames.size() - 1;
    }

    public final void showDetail(Content content) {
        Action.ActionBuilder builder = new Action.ActionBuilder();
        builder.setTitle(getTitle(content));
        Context context = this.listController.getContext();
        // With "forwardcontent" the whole content source goes to the action in place of the
        // detailcontent value resolved for this item.
        if (this.forwardContent) {
            builder.setContentList(this.listController.getContentSource());
        } else {
            builder.setContent(context, this.detailContent, content);
        }
        // Each setter resolves its configured source against this item's content. The action is
        // built and executed immediately.
        builder.setAction(context, this.detailAction, content).setParameter(context, this.detailParameter, content).setConfirm(context, this.detailConfirm, content).setConfiguration(context, this.detailConfig, content).setSelectionContent(content).setAffinity(this.listController.getActionHandler()).setAffinity(context, this.detailAffinity, content).setTarget(context, this.detailTarget, content).setStatistics(context, this.detailStatistics, content).build(context).execute(context);
    }

    public final boolean performLongPress(Content content) {
        // Builds the action from the "longpressaction" JSON for this item; the execute result is
        // returned to the caller as is.
        return new Action.ActionBuilder().fromJson(this.listController.getContext(), this.longPressAction, content, true).setAffinity(this.listController.getActionHandler()).execute(this.listController.getContext());
    }

    public final void setExpandedItems(ArrayList expanded) {
        // If expanded is this same list, clear empties it before addAll, and the result is an
        // empty list.
        this.expandedItems.clear();
        this.expandedItems.addAll(expanded);
    }
}
