/*
 * Singleton that loads the "dynamiccells" configuration, resolves each cell layout and builds
 * Android views from it on request. reload reads classes and constants, then collects eight
 * section types into a fresh map, tagging each cell with its section under typeKey. Message or
 * inset changes reload and broadcast the ids whose configuration differs from before. createCell
 * uses that tag to pick a flip-card, badge or plain build path. buildView then selects a
 * ViewFactory by "type" and passes the result through every decorator.
 */
package app.cells;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.input.InputElementFactory;
import app.paging.PagingViewFactory;
import app.util.ConfigLoader;
import app.util.JsonUtils;
import app.layout.FrameLayoutFactory;
import app.layout.FrameMenuFactory;
import app.layout.FrameViewFactory;
import app.layout.LinearLayoutFactory;
import app.layout.ScrollViewFactory;
import app.layout.ScrollViewFactory2;
import app.layout.ToggleViewFactory;
import app.core.Environment;
import app.core.MessagesListener;
import app.core.ResourceAccess;
import app.core.ResourceIds2;
import app.core.SystemInsets;
import app.core.TopInsetReceiver;
import app.core.ViewUtils;
import app.logging.Logger;
import lottie.LottieViewFactory;
import app.player.PlayerViewFactory;
import app.ui.CompoundButtonFactory;
import app.ui.ImageFactory;
import app.ui.InputFieldFactory;
import app.ui.LoaderViewFactory;
import app.ui.RadioFactory;
import app.ui.SignatureViewFactory;
import app.ui.SliderFactory;
import app.ui.TextFieldFactory;
import app.ui.TextViewFactory;
import app.ui.TintedViewFactory;
import app.view.AspectRatioViewWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.skyscreamer.jsonassert.JSONCompare;
import org.skyscreamer.jsonassert.JSONCompareMode;

import se.lanteno.taltetro.cell.FlipCardCell;
import se.lanteno.taltetro.cell.dynamic.collection.ArrowCellFactory;
import se.lanteno.taltetro.cell.dynamic.collection.GridCellFactory;
import se.lanteno.taltetro.cell.dynamic.collection.ScrollableCellFactory;

public class CellManager implements MessagesListener, TopInsetReceiver.InsetsListener {

    /**
     * Created lazily and guarded by lock in getInstance.
     */
    private static CellManager instance;
    /**
     * Each stored cell config holds its section name under this key, and createCell reads it back
     * to choose a build path.
     */
    public static final String typeKey = CellManager.class.getSimpleName() + "TYPE";
    private final static Object lock = new Object();


    private final Context appContext;
    /**
     * Ties this instance's ResourceAccess listener, resource reads and watched resources to one
     * id.
     */
    private final String instanceId = UUID.randomUUID().toString();
    private final Map builders = new HashMap<>();
    private final List decorators = new ArrayList<>();
    /**
     * Replaced as a whole by each reload; collectCells reads the previous map from it to detect
     * changes.
     */
    private Map cellConfigs = new HashMap<>();
    /**
     * Passed by reference to each CellLayoutResolver, so it must be assigned before cells are
     * collected.
     */
    private Map classConfigs = new HashMap<>();
    /**
     * Never cleared, so constants from an earlier load remain after a reload unless a new load
     * overwrites them.
     */
    private final Map constants = new HashMap<>();

    /**
     * Create singleton instance
     */
    private CellManager(Context context) {
        this.appContext = context.getApplicationContext();

        ResourceAccess.registerListener(appContext, this, instanceId);
        new TopInsetReceiver(this).register(this.appContext);
        // false, so the first load sends no change broadcast; it runs before builders exist
        // because loading builds no views.
        reload(false);

        // Keys match the "type" values in configurations; "parallaxscroll" is also substituted in
        // buildView.
        registerBuilder("linear", new LinearLayoutFactory());
        registerBuilder("stack", new FrameViewFactory());
        registerBuilder("text", new TextViewFactory());
        registerBuilder("image", new ImageFactory());
        registerBuilder("scroll", new ScrollViewFactory2());
        registerBuilder("collection", new GridCellFactory());
        registerBuilder("parallaxscroll", new ScrollViewFactory());
        registerBuilder("inputtext", new InputFieldFactory());
        registerBuilder("inputtextarea", new TextFieldFactory());
        registerBuilder("loader", new FrameLayoutFactory());
        registerBuilder("activity", new LoaderViewFactory());
        registerBuilder("checkbox", new CompoundButtonFactory());
        registerBuilder("dropdown", new ArrowCellFactory());
        registerBuilder("radiobutton", new RadioFactory());
        registerBuilder("switch", new TintedViewFactory());
        registerBuilder("contextmenu", new FrameMenuFactory());
        registerBuilder("grid", new ScrollableCellFactory());
        registerBuilder("carousel", new PagingViewFactory());
        registerBuilder("drawing", new SignatureViewFactory());
        registerBuilder("toggle", new ToggleViewFactory());
        registerBuilder("lottie", new LottieViewFactory());
        registerBuilder("slider", new SliderFactory());
        registerBuilder("player", new PlayerViewFactory());
        registerBuilder("camera", new InputElementFactory());

        // Decorators run in the order they were added, each receiving the previous one's result.
        addDecorator(new AspectRatioViewWrapper());
    }

    /**
     * The wrapper fills its parent, using AbsListView.LayoutParams when the parent is a list. The
     * content is built with zero-size params and then stretched to MATCH_PARENT. It must contain a
     * TextView tagged "badgetext", which receives a fixed id and loses its tag; without one this
     * throws.
     */
    private View createBadgeView(Context context, JSONObject cellConfig, ViewGroup parent, int index) throws CellConfigException {
        FrameLayout wrapper = new FrameLayout(context);
        if(parent instanceof AbsListView) {
            wrapper.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT
            ));
        } else {
            wrapper.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
        View view = buildView(context, cellConfig, wrapper, new FrameLayout.LayoutParams(0,0), index);
        view.setId(ResourceIds2.badgeContent);

        View textView = view.findViewWithTag("badgetext");
        if(textView instanceof TextView) {
            textView.setId(ResourceIds2.badgeText);
            textView.setTag(null);
        } else {
            throw new CellConfigException("No view named badgetext in configuration");
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        wrapper.addView(view);
        return wrapper;
    }

    /**
     * "front" is required, and a missing front raises a JSONException that createCell wraps.
     * "rear" is optional; without it the card is made non-flippable. Each side is built into the
     * container found by its id and stretched to fill it.
     */
    private View createPageCardView(Context context, JSONObject cellConfig, int index) throws CellConfigException, JSONException {

        JSONObject frontContent = cellConfig.getJSONObject("front");

        FlipCardCell card = new FlipCardCell(context);
        card.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        {
            ViewGroup frontSizer = card.findViewById(ResourceIds2.cardFront);
            View frontView = this.buildView(
                    context,
                    frontContent,
                    frontSizer,
                    new FrameLayout.LayoutParams(0, 0),
                    index
            );
            ViewGroup.LayoutParams params = frontView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            frontSizer.addView(frontView);
        }


        JSONObject backContent = cellConfig.optJSONObject("rear");
        if(backContent != null) {
            FrameLayout backSizer = card.findViewById(ResourceIds2.cardRear);
            View backView = this.buildView(
                    context,
                    backContent,
                    backSizer,
                    new FrameLayout.LayoutParams(0, 0),
                    index
            );

            ViewGroup.LayoutParams params = backView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            backSizer.addView(backView);
        } else {
            card.setFlippable(false);
        }

        return card;
    }


    /**
     * GET singleton instance
     */
    public static CellManager getInstance(Context context) {
        // Synchronized, so concurrent first calls construct only one instance; later calls ignore
        // the context they pass.
        synchronized(lock) {
            if (instance == null) {
                instance = new CellManager(context);
            }

            return instance;
        }
    }

    /**
     * "constants" is either inline JSON starting with "{" or a resource path. If reading the path
     * fails, the path itself reaches the parser, which fails and logs. Each value is read as a
     * double, e.g. {"gap":8,"name":"x"} stores only gap=8.0.
     */
    private void loadConstants(ResourceAccess resourceAccess, JSONObject config) {
        String constantsVal = config.optString("constants", null);
        if(TextUtils.isEmpty(constantsVal)) {
            return;
        }
        String constantJson = constantsVal;
        if(!constantJson.startsWith("{")) {
            try {
                constantJson = resourceAccess.readString(constantJson);
            } catch (IOException e) {
                Logger.logException(e, "Could not load constants");
            }
        }


        JSONObject constantsCfg;
        try {
            constantsCfg = new JSONObject(constantJson);
        } catch (JSONException e) {
            Logger.logException(e, "Failed to load constants");
            return;
        }

        Iterator<String> keys = constantsCfg.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            try {
                constants.put(key, constantsCfg.getDouble(key));
            }catch(JSONException e) {
                Logger.logException(e, "Failed to load constant for key %s", key);
            }
        }
    }

    /**
     * Overlays the tablet and android versions of one section, then loads each entry, either
     * inline or from a path string. The parameter cellConfigs shadows the field: new results go
     * into the map passed by reload, while this.cellConfigs still holds the previous load for
     * comparison. An id counts as changed if it is new or fails a NON_EXTENSIBLE comparison, e.g.
     * an added field.
     */
    private List collectCells(ResourceAccess resourceAccess, Map cellConfigs, JSONObject config, String type) {
        JSONObject cellCfgs = config.optJSONObject(type);

        if(Environment.isTablet(appContext)) {
            // Merge in tablet cells
            JSONObject tabletConfig = config.optJSONObject("tablet");
            if (tabletConfig != null) {
                JSONObject tabletCells = tabletConfig.optJSONObject(type);
                if (tabletCells != null) {
                    if (cellCfgs != null) {
                        cellCfgs = JsonUtils.mergeObjects(tabletCells, cellCfgs);
                    } else {
                        cellCfgs = tabletCells;
                    }
                }
            }
        }

        //Merge in android cells
        JSONObject androidConfig = config.optJSONObject("android");
        if(androidConfig != null) {
            JSONObject androidCells = androidConfig.optJSONObject(type);
            if(androidCells != null) {
                if(cellCfgs != null) {
                    cellCfgs = JsonUtils.mergeObjects(androidCells, cellCfgs);
                } else {
                    cellCfgs = androidCells;
                }
            }
        }

        ArrayList changed = new ArrayList<>();
        if(cellCfgs == null) {
            return changed;
        }

        Iterator<String> keys = cellCfgs.keys();
        CellLayoutResolver resolver = new CellLayoutResolver(
                new LayoutLoader(resourceAccess),
                this.classConfigs,
                this.constants
        );
        while(keys.hasNext()) {
            String key = keys.next();
            Object cellObj = cellCfgs.opt(key);
            JSONObject cellCfg = null;
            if(cellObj instanceof String) {
                // String path linking to config
                try {
                    cellCfg = new JSONObject(resourceAccess.readString((String) cellObj));
                }catch (IOException e) {
                    Logger.logException(e, "Could not load configuration for cell: %s", key);
                    // Asks ResourceAccess to watch the missing path under this instance id.
                    ResourceAccess.watchResource(appContext, instanceId, (String) cellObj);
                }catch (JSONException e) {
                    Logger.logException(e, "Could not parse configuration for cell: %s", key);
                }
            } else if(cellObj instanceof JSONObject) {
                cellCfg = (JSONObject) cellObj;
            }

            if(cellCfg != null) {
                try {
                    cellCfg = resolver.resolve(cellCfg, Environment.isTablet(appContext));
                } catch (CellConfigException e) {
                    Logger.logException(e, "Could not prepare layout");
                    // A cell whose layout cannot be resolved is left out of the new map, so it no
                    // longer exists after this reload.
                    continue;
                }
                try {
                    // Added after resolving and before comparing, so a cell that moves to another
                    // section also counts as changed.
                    cellCfg.put(typeKey, type);
                } catch (JSONException e) {
                    Logger.logMessage("Could not add from");
                }
                JSONObject prevCfg = (JSONObject) this.cellConfigs.get(key);
                try {
                    cellConfigs.put(key, cellCfg);
                    if(prevCfg == null || !JSONCompare.compareJSON(prevCfg, cellCfg, JSONCompareMode.NON_EXTENSIBLE).passed()) {
                        changed.add(key);
                    }
                } catch (JSONException e) {
                    Logger.logException(e, "Could not compare configurations");
                }
            }
        }
        return changed;
    }

    private void broadcastChanges(ArrayList changed) {
        CellChangeReceiver.broadcastChanged(appContext, changed);
    }



    /**
     * Reads either an object of sides, each defaulting to 0, or a single number applied to all
     * four. -1 is the marker for no value, so "margin":-1 gives no margin. For example, "margin":4
     * becomes 4dp on every side, converted to pixels.
     */
    private void applyMargin(ViewGroup.MarginLayoutParams params, JSONObject cfg) {
        JSONObject margin = cfg.optJSONObject("margin");

        double l = 0;
        double t = 0;
        double r = 0;
        double b = 0;
        if(margin != null) {
            l = margin.optDouble("left", 0);
            t = margin.optDouble("top", 0);
            r = margin.optDouble("right", 0);
            b = margin.optDouble("bottom", 0);
        } else {
            double all = cfg.optDouble("margin", -1);
            if(all != -1) {
                l = all;
                t = all;
                r = all;
                b = all;
            }
        }
        params.setMargins(
                ViewUtils.dpToPx(appContext, l),
                ViewUtils.dpToPx(appContext, t),
                ViewUtils.dpToPx(appContext, r),
                ViewUtils.dpToPx(appContext, b)
        );
    }

    /**
     * Classes and constants load before cells because the resolver reads both. The new map is
     * assigned in one step after all sections are collected.
     */
    private synchronized void reload(boolean broadcast) {
        ResourceAccess resourceAccess = new ResourceAccess(appContext, instanceId);
        JSONObject config = ConfigLoader.loadMergedObject("dynamiccells", null, resourceAccess);
        this.classConfigs = loadClasses(resourceAccess, config);
        loadSettings(resourceAccess, config);
        Map cells = new HashMap<>();
        ArrayList changed = new ArrayList<>();
        // When an id appears in several sections, the later section overwrites it in the map and
        // its type tag.
        for(String type : new String[] {
                "cells",
                "gridcells",
                "pages",
                "popups",
                "viewcells",
                "pagecards",
                "badges",
                "collectioncells"
        }) {
            changed.addAll(this.collectCells(resourceAccess, cells, config, type));
        }
        this.cellConfigs = cells;
        if(broadcast) {
            this.broadcastChanges(changed);
        }

    }

    private void loadSettings(ResourceAccess resourceAccess, JSONObject config) {
        loadConstants(resourceAccess, config);
        putDeviceInsets();
    }

    /**
     * Written after the file's constants, so these keys override any constants of the same name.
     * Only the top inset is measured, scaled for density; the other sides are fixed at 0.
     */
    private void putDeviceInsets() {
        constants.put(
                "device.insets.top",
                (double)ViewUtils.scaleForDensity(
                        appContext.getResources(),
                        SystemInsets.getTopInset()
                )
        );
        constants.put("device.insets.bottom", 0.0);
        constants.put("device.insets.left", 0.0);
        constants.put("device.insets.right", 0.0);
    }


    /**
     * Reads inline JSON or a path, the same way as constants. Each entry must be an object to be
     * wrapped in a TemplateMerger; other entries are logged and skipped.
     */
    private Map loadClasses(ResourceAccess resourceAccess, JSONObject config) {
        Map classes = new HashMap<>();
        String classesVal = config.optString("classes", null);
        if(TextUtils.isEmpty(classesVal)) {
            return classes;
        }
        String classJson = classesVal;
        if(!classJson.startsWith("{")) {
            try {
                classJson = resourceAccess.readString(classJson);
            } catch (IOException e) {
                Logger.logException(e, "Could not load classes");
            }
        }

        JSONObject cls;
        try {
            cls = new JSONObject(classJson);
        } catch (JSONException e) {
            Logger.logException(e, "Failed to load classes");
            return classes;
        }

        Iterator<String> keys = cls.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            try {
                JSONObject templateCfg = cls.getJSONObject(key);
                TemplateMerger templateMerger = new TemplateMerger(templateCfg);
                classes.put(key, templateMerger);
            } catch(JSONException e) {
                Logger.logException(e, "Failed to load class");
            }
        }

        return classes;
    }


    public boolean hasCell(String cellId) {
        return cellId != null && this.cellConfigs.get(cellId) != null;
    }

    public View createCell(Context context, String cellId, ViewGroup parent) throws CellConfigException, CellNotFoundException {
        return this.createCell(context, cellId, parent, 0);
    }

    public View createCell(Context context, String cellId, ViewGroup parent, int index) throws CellConfigException, CellNotFoundException {
        // Unknown ids, including null, find no config and throw CellNotFoundException.
        JSONObject cellConfig = (JSONObject) this.cellConfigs.get(cellId);
        if(cellConfig == null) {
            throw new CellNotFoundException("No cell configuration for: "+cellId);
        }

        try {
            // A config without the section tag raises a JSONException, which is rethrown as a
            // CellConfigException.
            String origin = cellConfig.getString(typeKey);
            View cell = null;
            if("pagecards".equals(origin)) {
                cell = this.createPageCardView(context, cellConfig, index);
            } else if("badges".equals(origin)) {
                cell = this.createBadgeView(context, cellConfig, parent, index);
            } else {
                ViewGroup.LayoutParams params;
                // AbsListView.LayoutParams carries no margins, so a cell's margin configuration is
                // ignored inside lists.
                if(parent instanceof AbsListView) {
                    params = new AbsListView.LayoutParams(0, 0);
                } else {
                    params = new ViewGroup.MarginLayoutParams(0,0);
                    this.applyMargin((ViewGroup.MarginLayoutParams) params, cellConfig);
                }

                cell = this.buildView(context, cellConfig, parent, params, index);

            }

            return cell;
        } catch (JSONException e) {
            throw new CellConfigException("Could not resolve origin of cell", e);
        }
    }

    /**
     * Selects a builder by "type". Inside the parallax container, a vertical "scroll" builder,
     * where orientation defaults to vertical, is swapped for "parallaxscroll". The returned view
     * is whatever the last decorator produced.
     */
    public View buildView(Context context, JSONObject config, ViewGroup parent, ViewGroup.LayoutParams lp, int index) throws CellConfigException {
        try {
            String key = config.getString("type");
            ViewFactory builder = (ViewFactory) builders.get(key);
            if (builder == null) {
                throw new CellConfigException("No builder for type:" + key);
            }

            if(parent != null
                    && parent.getId() == ResourceIds2.parallaxContainer
                    && ScrollViewFactory2.class.equals(builder.getClass())
                    && "vertical".equals(config.optString("orientation", "vertical"))
            ) {
                builder = (ViewFactory) builders.get("parallaxscroll");
            }

            // Reached with null only when "parallaxscroll" has been registered as null.
            if (builder == null) {
                throw new CellConfigException("Cell configuration does not exist for: " + key);
            }
            View view = builder.create(this, context, config, parent, lp, index);

            for(ViewTransform transform : (List<ViewTransform>) decorators) {
                view = transform.transform(view);
            }
            return view;
        } catch (JSONException e) {
            throw new CellConfigException("Could not create cell", e);
        }
    }

    /**
     * A repeated key replaces the earlier builder, so built-in types can be overridden.
     */
    public void registerBuilder(String key, ViewFactory builder) {
        this.builders.put(key, builder);
    }

    public void addDecorator(ViewTransform decorator) {
        this.decorators.add(decorator);
    }


    /**
     * True only when the cell has a "theme" object containing "background" or "actioncolor".
     */
    public boolean hasThemeOverrides(String contentName) {
        JSONObject config = (JSONObject) this.cellConfigs.get(contentName);
        if(config == null) {
            return false;
        }
        JSONObject theme =  config.optJSONObject("theme");
        return theme != null && (theme.has("background") || theme.has("actioncolor"));
    }


    @Override
    public void onMessagesChanged(String language) {
        // Each change triggers a full reload and a broadcast of the changed ids.
        reload(true);
    }

    @Override
    public void onInsetsChanged() {
        reload(true);
    }
}
