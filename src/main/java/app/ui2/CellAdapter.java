/*
 * Feeds a list or grid with views built from a JSON layout description and a ContentList, one cell
 * per content item. The constructor reads the detail and long-press settings, the cell template,
 * the cell config and the sizing keys once. It also fixes a single LayoutParams size that all
 * cells share. getView picks a cell by resolving the template against the item and can wrap that
 * cell in a badge container. It then binds the item through a Binder that is looked up by a
 * resolved key and cached per key. Clicks and long presses turn the selected item and the detail
 * settings into an Action and execute it.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cells.CellConfigException;
import app.cells.CellManager;
import app.cells.CellNotFoundException;
import app.core.BadgePopulator;
import app.core.BadgeType;
import app.core.ResourceAccess;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.ThemeLoader;
import app.core.ViewUtils;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;
import app.util.CellConfigs;
import app.util.JsonUtils;
import taltetro.binding.BindingResolver;
import app.logging.Logger;
import app.content.Content;
import app.content.ContentList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private final Context context;

    private final ContentList items;

    private final JSONObject layout;

    private final ScreenMode paneMode;

    /**
     * Size given to every cell view, or to its badge wrapper when one is used; it is computed once
     * in the constructor and never recomputed.
     */
    private final ViewGroup.LayoutParams cellLayoutParams;

    /**
     * Text source resolved per item; when it is empty (the optString default), isEnabled reports
     * every item as disabled.
     */
    private String detailAction;

    private String detailParameter;

    private String detailConfirm;

    private String detailConfig;

    private String detailContent;

    /**
     * When true, a click hands the whole list to the action instead of the single content resolved
     * from detailContent.
     */
    private boolean forwardContent;

    private String detailTitle;

    private String detailAffinity;

    private String detailTarget;

    private String detailStatistics;

    /**
     * Parsed template that resolves to a cell name for each item; those names drive both cell
     * creation and view-type ids.
     */
    private JSONObject cellTemplate;

    /**
     * Stays null when no cellconfig is given or when loading or parsing it fails.
     */
    private JSONObject cellConfig;

    private int horizontalSpacing;

    /**
     * Template that resolves, per item, to a path inside layout where that item's binding array
     * lives; the source defaults to "itembindings".
     */
    private JSONObject bindingsKey;

    private JSONObject itemBadge;

    private String badgeCell;

    private JSONObject longPressAction;

    /**
     * Binders keyed by the resolved bindings key, so items sharing a key share one Binder; lookups
     * that end in Binder.EMPTY are not stored.
     */
    private Map itemBindingsCache = new HashMap();

    /**
     * Distinct cell names in first-seen order; each entry's index is its Android view type id.
     */
    private List viewTypes = new ArrayList();

    /**
     * containerSize is treated as pixels, since it is compared with dp values converted to pixels.
     * A null layout leaves only the default sizing: one column and a relative height of 320.
     */
    public CellAdapter(Context context, ResourceAccess resources, JSONObject layout, ContentList items, Point containerSize, ScreenMode paneMode) {
        this.layout = layout;
        this.paneMode = paneMode;
        this.context = context;
        this.items = items;

        double minHeight = 0;
        double maxWidth = 0;
        int columns = 1;

        // Default cell height in dp for a container as wide as the 320 dp reference width; it is
        // used when relativeheight is missing or zero.
        double relativeHeight = 320;
        boolean sizeToFit = false;

        if (layout != null) {
            this.longPressAction = layout.optJSONObject("longpressaction");
            this.detailAction = layout.optString("detailaction");
            this.detailParameter = layout.optString("detailparameter");
            this.detailConfirm = layout.optString("detailconfirm");
            this.detailConfig = layout.optString("detailconfig", null);
            this.detailContent = layout.optString("detailcontent", null);
            this.forwardContent = layout.optBoolean("forwardcontent", false);
            this.detailAffinity = layout.optString("detailaffinity", null);
            this.detailTitle = layout.optString("detailtitle", null);
            this.detailTarget = layout.optString("detailtarget", null);
            this.detailStatistics = layout.optString("detailstatistics", null);

            this.itemBadge = layout.optJSONObject("itembadge");

            if (layout.has("layout")) {
                JSONObject layoutConf = layout.optJSONObject("layout");
                if (layoutConf != null) {
                    // Registers the cell names returned for these items as view types before the
                    // list starts asking for views.
                    mergeViewTypes(CellConfigs.resolveUniqueItems(context, items, layoutConf, "cell"));

                    this.badgeCell = layoutConf.optString("badgecell", null);

                    this.cellTemplate = BindingResolver.parseSource(layoutConf.optString("cell"));
                    this.horizontalSpacing = ViewUtils.dpToPxRounded(context, layoutConf.optInt("horizontalspacing"));

                    loadCellConfig(resources, layoutConf.optString("cellconfig", null));

                    int cols = layoutConf.optInt("columns");
                    // A missing, zero or negative column count becomes 1, which also keeps the
                    // height division below from dividing by zero.
                    columns = cols < 1 ? 1 : cols;

                    double relHeight = layoutConf.optDouble("relativeheight", 0);
                    minHeight = layoutConf.optDouble("height", 0);
                    maxWidth = layoutConf.optDouble("width", 0);
                    sizeToFit = layoutConf.optBoolean("sizetofit", false);

                    // A value of zero means the key was absent, so the 320 default stays.
                    relativeHeight = relHeight != 0 ? relHeight : relativeHeight;
                }
            }
            this.bindingsKey = BindingResolver.parseSource(layout.optString("itembindingskey", "itembindings"));
        }

        int height;
        int width;
        // Fixed-size mode needs both height and width in dp; otherwise cells fill the row width
        // and get a height scaled from the container.
        if (minHeight != 0 && maxWidth != 0) {
            height = ViewUtils.dpToPxRounded(context, (int) minHeight);
            width = ViewUtils.dpToPxRounded(context, (int) maxWidth);
            // The width is capped at the container width in pixels before any scaling.
            width = Math.min(width, containerSize.x);
            if (sizeToFit) {
                double scale;
                if (horizontalSpacing > 0) {
                    scale = ViewUtils.computeScaleFactorCapped(containerSize, width, horizontalSpacing);
                } else {
                    scale = ViewUtils.computeScaleFactor(containerSize, width);

                }
                // The compound assignment narrows the scaled double back to int, which truncates
                // the fraction.
                width *= scale;
                height *= scale;
            }
        } else {
            // Height scales with the container. If 320 dp converts to 640 px and the container is
            // 720 px wide, the ratio is 1.125. A relative height of 320 over 2 columns then gives
            // h = 180 dp before conversion to pixels.
            double referenceWidth = 320;
            int devicePixelFactor = ViewUtils.dpToPxRounded(context, (int) referenceWidth);
            double viewportRatio = (float) containerSize.x / devicePixelFactor;
            double h = viewportRatio * relativeHeight / columns;
            height = ViewUtils.dpToPxRounded(context, (int) Math.ceil(h));
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        this.cellLayoutParams = new ViewGroup.LayoutParams(width, height);
    }

    /**
     * Appends only names not yet present, so earlier names keep their indices; null input is
     * ignored, and a non-String element fails the cast in the loop.
     */
    private void mergeViewTypes(List cells) {
        if (cells == null) {
            return;
        }

        for (String cell : (List<String>)cells) {
            if (!viewTypes.contains(cell)) {
                viewTypes.add(cell);
            }
        }
    }

    /**
     * Resolves the cell template against the item at this position; it is called for every
     * view-type query and for each newly created view.
     */
    private String resolveCellName(int position) {
        return BindingResolver.resolveText(context, cellTemplate, getItem(position));
    }

    /**
     * The name is first tried as a resource; when no resource by that name is available, it is
     * parsed as inline JSON. Any failure is logged and leaves cellConfig unchanged.
     */
    private void loadCellConfig(ResourceAccess resources, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (resources.isAvailable(name)) {

            try {
                this.cellConfig = new JSONObject(resources.readString(name));
            } catch (IOException e) {
                Logger.error(e, "Could not load cell config");
            } catch (JSONException e) {
                Logger.error(e, "Could not parse cell config");
            }
        } else {
            try {
                this.cellConfig = new JSONObject(name);
            } catch (JSONException e) {
                Logger.error(e, "Could not parse inline cell config");
            }
        }
    }

    /**
     * Resolves the badge type, value and override sources against the item on every call, because
     * a recycled view may now show a different item; it is only called when itemBadge is non-null.
     */
    private void applyItemBadge(View view, Content item) {
        BadgePopulator.populateBadge(view,
                BadgeType.fromString(BindingResolver.resolveTextSource(context, itemBadge.optString("type"), item)),
                BindingResolver.resolveTextSource(context, itemBadge.optString("value"), item),
                BindingResolver.resolveTextSource(context, itemBadge.optString("override"), item));
    }

    public ContentList getItems() {
        return items;
    }

    @Override
    public Content getItem(int position) {
        return items.get(position);
    }

    /**
     * Resolves the key from the item, returns the cached Binder if there is one, and otherwise
     * reads the JSON array at that path in layout. An empty key or a missing array yields
     * Binder.EMPTY, so nothing is bound for that item.
     */
    protected Binder getItemBindings(Content item) {
        String bindingsKey = BindingResolver.resolveText(context, this.bindingsKey, item);

        if (TextUtils.isEmpty(bindingsKey)) {
            Logger.warn("No item bindings key for item %s", item);
            return Binder.EMPTY;
        }

        Binder cachedBindings = (Binder) itemBindingsCache.get(bindingsKey);
        if (cachedBindings != null) {
            return cachedBindings;
        }

        JSONArray bindings = JsonUtils.getJsonArrayByPath(layout, bindingsKey);

        if (bindings != null) {
            Binder binder = new Binder(bindings);
            // The mode is set once here, before the binder is cached and shared by later items.
            binder.setMode(paneMode);

            itemBindingsCache.put(bindingsKey, binder);
            return binder;
        } else {
            Logger.warn("No item bindings for item %s", item);
            return Binder.EMPTY;
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Names not found in viewTypes fall back to type 0, which they share with the first listed
        // cell.
        int type = viewTypes.indexOf(resolveCellName(position));
        return (type == -1) ? 0 : type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled view is reused as is; only new views get a cell and a badge wrapper, and both
        // paths rebind the item below.
        if (convertView != null) {
            view = convertView;
        } else {
            String cell = resolveCellName(position);
            view = ViewRegistry.getInstance().createCellView(context, parent, cell, ResourceIds3.cell_default, null, null, cellConfig);

            if (this.itemBadge != null) {
                CellManager cellManager = CellManager.getInstance(context);
                FrameLayout wrapperView = null;
                // A configured badge cell is tried first; a missing, unknown or failing badge cell
                // leaves wrapperView null, so the built-in container is used instead.
                if (!TextUtils.isEmpty(badgeCell) && cellManager.hasCell(badgeCell)) {
                    try {
                        wrapperView = (FrameLayout) cellManager.createCell(context, badgeCell, parent);
                    } catch (CellConfigException e) {
                        Logger.error(e, "Invalid badge configuration");
                    } catch (CellNotFoundException e) {
                        Logger.error(e, "No configuration for badge");
                    }
                }

                if (wrapperView == null) {
                    wrapperView = (FrameLayout) LayoutInflater.from(context).inflate(ResourceIds3.badge_container, parent, false);
                    BadgePopulator.setupBadge(wrapperView, ThemeLoader.getTheme(context));
                }

                // The cell fills the wrapper, and the wrapper takes the shared cell size.
                view.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Index 0 puts the cell beneath any children the wrapper already holds, since a
                // FrameLayout draws later children on top.
                wrapperView.addView(view, 0);
                wrapperView.setLayoutParams(cellLayoutParams);

                view = wrapperView;
            } else {
                view.setLayoutParams(cellLayoutParams);
            }
        }

        Content item = getItem(position);

        // The badge and the bindings are applied on every call, whether the view is new or
        // recycled, so a reused view is refreshed for this item.
        if (this.itemBadge != null) {
            applyItemBadge(view, item);
        }

        getItemBindings(item).bind(context, view, item);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Android needs at least one view type, so an adapter with no known cell names still
        // reports 1.
        return viewTypes.size() > 0 ? viewTypes.size() : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // An item is clickable only when a detail action is set, the item exists, and
        // ActionRegistry.handleUrl returns true for the action resolved against it.
        if (detailAction != null && detailAction.length() > 0 && getItem(position) != null) {
            String action = BindingResolver.resolveTextSource(context, detailAction, getItem(position));
            return ActionRegistry.getInstance().handleUrl(context, action);
        } else {
            return false;
        }
    }

    @Override
    public void onItemClick(final AdapterView parent, View v, int position, long id) {
        Content selection = (Content)parent.getItemAtPosition(position);

        Action.ActionBuilder actionBuilder = new Action.ActionBuilder();

        // The forwardcontent setting sends the whole list; otherwise the content is resolved from
        // detailContent against the selection.
        if (forwardContent) {
            actionBuilder.setContentList(items);
        } else {
            actionBuilder.setContent(context, detailContent, selection);
        }

        // A non-empty "title" binding for the item wins over the configured detailTitle source.
        String title = getItemBindings(selection).resolveValue(context, "title", selection);

        if (TextUtils.isEmpty(title)) {
            actionBuilder.setTitle(context, detailTitle, selection);
        } else {
            actionBuilder.setTitle(title);
        }

        // Each detail source is resolved against the selection before execute runs the built
        // action.
        actionBuilder
                .setAction(context, detailAction, selection)
                .setParameter(context, detailParameter, selection)
                .setConfirm(context, detailConfirm, selection)
                .setConfiguration(context, detailConfig, selection)
                .setSelectionContent(selection)
                .setAffinity(context, detailAffinity, selection)
                .setTarget(context, detailTarget, selection)
                .setStatistics(context, detailStatistics, selection)
                .execute(context);
    }

    @Override
    public boolean onItemLongClick(final AdapterView parent, View v, int position, long id) {
        // Returns whatever execute reports, or false when no long press action is configured,
        // which leaves the press unconsumed.
        if (longPressAction != null) {
            Content selection = (Content) parent.getItemAtPosition(position);
            return new Action.ActionBuilder().fromJson(context, longPressAction, selection).execute(context);
        }

        return false;
    }
}
