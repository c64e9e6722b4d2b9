/*
 * Drives a collection defined by a JSON config. It loads the config, passes content to a
 * ContentLoader, and turns the loaded items into cell views, view type ids, bindings and click
 * actions. A name starting with "config-" is read from resources when offline; otherwise it is
 * fetched by ConfigLoadTask and watched for changes. Any other name is parsed as inline JSON.
 * applyConfig is the hub: it resets the binding cache, reads the layout, registers a provider
 * request and reloads content. When the loader reports back through onLoaded, the ChangeListener
 * is told, an optional scroll target is sought, and the outer listener is notified.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.cells.CellChangeReceiver;
import app.core.ConfigLoadTask;
import app.core.MessagesListener;
import app.core.ResourceAccess;

import app.util.CellConfigs;
import app.util.JsonUtils;

import taltetro.binding.BindingResolver;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

import app.logging.Logger;

import app.util.ConfigLoader;
import app.content.ConfigRequest;
import app.content.Content;
import app.content.ContentList;
import app.content.EmptyData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicCollection implements MessagesListener, ConfigLoadTask.Listener, CellChangeReceiver.CellChangeListener, ContentLoader.LoadCallback, ItemsProvider {
    /**
     * When true, the config is read synchronously from resources and load completion is not
     * forwarded to the outer listener.
     */
    private final boolean offline;

    public interface DynamicCollectionListener extends ConfigLoadTask.Listener,
            ContentLoader.LoadCallback {
    }

    private ContentLoader dataSource;
    private String configKey;
    /**
     * Provider key that pendingLoad was registered for; null means a fresh request is needed on
     * the next requestLayout.
     */
    private String configHash;

    private ConfigRequest pendingLoad;
    private JSONObject layout;
    private ChangeListener changeListener;
    private final Context context;
    private String scrollKey;

    public JSONObject getConfig() {
        return config;
    }

    private JSONObject config;
    private CellChangeReceiver cellLoader;
    /**
     * Content given by the caller; if it is still null when content is applied, the config's
     * "content" string is used instead.
     */
    private Object content;

    /**
     * Returns null when there is no config or the config has no "emptybindings" array.
     */
    public JSONArray getEmptyBindings() {
        return config != null ? config.optJSONArray("emptybindings") : null;
    }

    private final DynamicCollectionListener listener;
    /**
     * Set once the config resource is watched, so resume does not register the watch a second
     * time.
     */
    private boolean configFetched;
    /**
     * Maps a resolved item bindings key to its Binder, so each key's array is parsed at most once
     * per applied config.
     */
    private Map itemBindingsCache;
    /**
     * Random id under which this instance registers with ResourceAccess; onMessagesChanged
     * compares incoming keys against it.
     */
    private String instanceId = UUID.randomUUID().toString();
    private int itemCount = 0;

    private RecyclerView recyclerView;

    /**
     * Cell keys in first-seen order. A key's index is its view type id, so entries must never be
     * removed or reordered while views exist.
     */
    private ArrayList viewTypes = new ArrayList<>();

    private void stopCellLoader() {
        if (cellLoader != null) {
            cellLoader.unregister();
            cellLoader = null;
        }
    }

    /**
     * Clearing configHash together with the request makes the next requestLayout register a fresh
     * one.
     */
    private void cancelPendingLoad() {
        if (pendingLoad != null) {
            pendingLoad.unregister();
            pendingLoad = null;
        }

        configHash = null;
    }

    /**
     * Looks up key in the layout object and resolves that text against the given content; without
     * a layout the result is null.
     */
    private String resolveString(Content content, String key) {
        if (layout != null) {
            return BindingResolver.resolveTextSource(context, layout.optString(key), content);
        } else {
            return null;
        }
    }

    private void loadConfig(String configName) {
        if (configName != null) {
            if (configName.startsWith("config-")) {
                configKey = configName;
                // Offline mode parses the resource synchronously, so the config is applied before
                // the constructor returns; read and parse failures are only logged.
                if (offline) {
                    try {
                        String config = new ResourceAccess(context).readString(configName);
                        applyConfig(new JSONObject(config));
                    } catch (IOException e) {
                        Logger.error(e, "Could not read config from disk.");
                    } catch (JSONException ex) {
                        Logger.error(ex, "Configuration not a valid JSONObject");
                    }
                } else {
                    // Online mode watches the resource under instanceId and loads it
                    // asynchronously; onConfigLoaded applies the result later.
                    ResourceAccess.registerListener(context, this, instanceId);
                    ResourceAccess.watchResource(context, instanceId, configName);

                    configFetched = true;

                    new ConfigLoadTask(context, this)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, configKey);
                }
            } else {
                // A name without the prefix is treated as inline JSON text.
                try {
                    applyConfig(new JSONObject(configName));
                } catch (JSONException ex) {
                    Logger.error(ex, "Configuration not a valid JSONObject");
                }
            }
        }

        // Gives later lookups an object to read when nothing was applied yet, for example while an
        // async load is pending or after a parse failure.
        if (config == null) {
            config = new JSONObject();
        }
    }

    /**
     * With no config the previous layout is kept; a config without "layout" sets it to null.
     */
    private void updateLayout() {
        if (config != null) {
            layout = config.optJSONObject("layout");
        }
    }

    private void applyContent() {
        // Does nothing until a config exists. The loader receives the current provider request and
        // reports back through onLoaded.
        if (config != null) {
            if (content == null) {
                // The null fallback leaves content null when the config has no "content" key.
                content = config.optString("content", null);
            }

            dataSource.load(context, content, pendingLoad, config, this);
        }
    }

    private void requestLayout() {
        // Skips re-registering when the provider key is unchanged, so repeated resume calls with
        // the same config keep the existing request.
        if (configHash != null && configHash.equals(CellConfigs.getContentProvider(config))) {
            return;
        }

        cancelPendingLoad();

        configHash = CellConfigs.getContentProvider(config);

        pendingLoad = ConfigLoader.forProvider(context, configHash);
        pendingLoad.register(this);
    }

    /**
     * Returns a stable index for viewType, appending unseen keys. Example: with [a, b], "c" is
     * appended and gets 2, while "a" still returns 0. A null key is stored like any other.
     */
    public int getViewTypeId(String viewType) {
        if (!viewTypes.contains(viewType)) {
            viewTypes.add(viewType);
        }

        return viewTypes.indexOf(viewType);
    }

    private void clearItemBindings() {
        itemBindingsCache.clear();
    }

    private void applyConfig(JSONObject config) {
        this.config = config;

        // Cached binders belong to the previous config, so they are dropped before the new config
        // is read.
        clearItemBindings();
        updateLayout();
        // Must run before applyContent, which hands pendingLoad to the loader.
        requestLayout();

        String key = config.optString("scrollkey");
        // The scroll key is resolved once per config, without item content.
        scrollKey = BindingResolver.resolveTextSource(context, key, null);

        applyContent();
    }

    private Binder getItemBindings(Content context) {
        // Get the key used to lookup the item bindings
        String key = BindingResolver.resolveTextSource(this.context, this.config.optString(
                "itembindingskey", "itembindings"), context);
        // An empty resolved key gives the shared empty binder and a warning.
        if (TextUtils.isEmpty(key)) {
            Logger.warn("No item bindings key for item %s", context);
            return Binder.EMPTY;
        }

        // Lookup in cache
        Binder existingBinder = (Binder) itemBindingsCache.get(key);
        if (existingBinder != null) {
            return existingBinder;
        }

        // Lookup in config
        JSONArray itemBindings = JsonUtils.getJsonArrayByPath(config, key);
        if (itemBindings == null) {
            Logger.warn("No item bindings for itembindingskey %s", key);
            return Binder.EMPTY;
        }

        Binder newBinder = new Binder(itemBindings);
        itemBindingsCache.put(key, newBinder);
        return newBinder;
    }

    /**
     * Pre-loads the cell specified by cellKey.
     *
     * @param cellKey the cell to pre-load
     */
    private void preloadCell(String cellKey) {
        // The receiver is created lazily and shared by all preloaded cells; its onCellsChanged
        // callback notifies the ChangeListener.
        if (cellLoader == null) {
            cellLoader = new CellChangeReceiver(context, this);
            cellLoader.register();
        }

        cellLoader.addCell(cellKey);
    }

    public void detachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    /**
     * Undoes the registrations made by loadConfig or resume, requestLayout and preloadCell.
     */
    public void destroy() {
        ResourceAccess.unregisterListener(context, instanceId);

        cancelPendingLoad();
        stopCellLoader();
    }

    /**
     * Sets the item data used to populate the content of the list.
     *
     * @param data the content to bind to the collection
     */
    public void setContent(Object data) {
        this.content = data;

        applyContent();
    }

    @Override
    public ContentList getItems() {
        // Falls back to EmptyData.INSTANCE, so callers receive that shared list instead of null.
        return dataSource.getItems() != null ? dataSource.getItems() : EmptyData.INSTANCE;
    }

    public void resume() {
        // Starts watching a resource config if that has not happened yet; inline configs have no
        // configKey. It then makes sure a provider request exists for the current config.
        if (!configFetched && configKey != null) {
            ResourceAccess.registerListener(context, this, instanceId);
            ResourceAccess.watchResource(context, instanceId, configKey);

            configFetched = true;
        }

        requestLayout();
    }

    public void bindView(View view, Content context) {
        bindViewWithExtras(view, context, null);
    }

    /**
     * Extra bindings are appended after the item's own bindings in a new Binder, so the cached
     * binder is not modified.
     */
    public void bindViewWithExtras(View view, Content context, List extraBindings) {
        Binder binder = getItemBindings(context);
        if (extraBindings != null && extraBindings.size() > 0) {
            Binder combined = new Binder(new JSONArray());
            combined.getBindings().addAll(binder.getBindings());
            combined.getBindings().addAll(extraBindings);
            binder = combined;
        }

        binder.bind(this.context, view, context);
    }

    @Override
    public void onLoaded() {
        ContentList data = dataSource.getItems();
        boolean contentChanged = false;

        // Four cases. A new size or null data causes a full change. The same size with a
        // CollectionListener gets one onPositionChanged per index the loader reports as changed.
        // Any other case is also a full change. Example: 5 items reloaded as 5 with index 2
        // changed gives onPositionChanged(2) once. Only a size change counts as contentChanged for
        // scrolling.
        if (data != null && data.size() != itemCount) {
            itemCount = data.size();

            contentChanged = true;
            changeListener.onChanged();
        } else if (data == null) {
            itemCount = 0;
            changeListener.onChanged();
        } else if (changeListener instanceof CollectionListener) {
            ArrayList changeIndices = dataSource.getChangedIndices();
            for (int i = 0; i < changeIndices.size(); i++) {
                ((CollectionListener) changeListener).onPositionChanged((Integer) changeIndices.get(i));
            }
        } else {
            changeListener.onChanged();
        }

        // Scrolls to the first item whose scrollKey property equals the resolved "scrollvalue".
        // This happens only after a size change and only while a RecyclerView is attached.
        String value = BindingResolver.resolveTextSource(context, config.optString("scrollvalue"), null);
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(scrollKey) && contentChanged &&
                recyclerView != null) {
            for (int i = 0; i < data.size(); i++) {
                Content item = data.get(i);
                Object propertyValue = item.getValue(scrollKey);

                if (value.equals(propertyValue)) {
                    final int itemIndex = i;
                    // The scroll runs on the main looper 100 ms later; recyclerView is checked
                    // again because detachRecyclerView may have cleared it by then.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (recyclerView != null) {
                                recyclerView.smoothScrollToPosition(itemIndex);
                            }
                        }
                    }, 100);
                    break;
                }
            }
        }

        if (listener != null && !offline) {
            listener.onLoaded();
        }
    }

    /**
     * Resolves the key of the empty cell for the current content.
     *
     * @return the resolved key of the empty cell
     */
    public String getEmptyCellKey() {
        // Resolved against the loader's content rather than against a single item.
        return BindingResolver.resolveTextSource(context, config.optString("emptycell"),
                dataSource.getContent());
    }

    @Override
    public void onConfigLoaded(JSONObject appConfig) {
        // The config is applied before the outer listener is told, so it already sees the updated
        // getConfig and getLayoutConfig.
        applyConfig(appConfig);

        if (listener != null) {
            listener.onConfigLoaded(appConfig);
        }
    }

    @Override
    public void onCellsChanged() {
        changeListener.onChanged();
    }

    public int getViewTypeFor(Content context, String name) {
        // The layout entry named by name is resolved per item into a cell key, which is then
        // mapped to its view type id.
        return getViewTypeId(resolveString(context, name));
    }

    /**
     * Returns the data associated with this collection.
     *
     * @return the data for the items in this list
     */
    public Content getItemContext() {
        return dataSource.getContent();
    }

    /**
     * Registers cellKey as a view type and builds the cell with the config's empty bindings and
     * the loader's content.
     */
    public View createView(String cellKey, ViewGroup parent, int position) {
        preloadCell(cellKey);

        if (!viewTypes.contains(cellKey)) {
            viewTypes.add(cellKey);
        }

        ViewRegistry registry = ViewRegistry.getInstance();
        return registry.createCellView(context, parent, cellKey, position, new Binder
                (getEmptyBindings()), dataSource.getContent(), null);
    }

    public Action getItemAction(int position) {
        // The position must be valid for getItems. A JSON "itemaction" object takes precedence;
        // when it is absent or not an object, getJSONObject throws and the action is built from
        // the flat detail* strings, each resolved against the item.
        Content item = getItems().get(position);

        try {
            JSONObject itemAction = config.getJSONObject("itemaction");
            return new Action.ActionBuilder().fromJson(context, itemAction, item, true).build(context);
        } catch (JSONException ex) {
            return new Action.ActionBuilder()
                    .setAction(context, config.optString("detailaction"), item)
                    .setParameter(context, config.optString("detailparameter"), item)
                    .setConfiguration(context, config.optString("detailconfig"), item)
                    .setContent(context, config.optString("detailcontent"), item)
                    .setAffinity(context, config.optString("detailaffinity"), item)
                    .setConfirm(context, config.optString("detailconfirm"), item)
                    .setTarget(context, config.optString("detailtarget"), item)
                    .setStatistics(context, config.optString("detailstatistics"), item)
                    .setTitle(context, config.optString("detailtitle"), item)
                    .setSelectionContent(item)
                    .build(context);
        }
    }

    @Override
    public void onMessagesChanged(String key) {
        // A message for this instance's id means the watched config changed, so it is fetched
        // again; any other message only reloads content.
        if (!TextUtils.isEmpty(key) && key.equals(instanceId)) {
            new ConfigLoadTask(context, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, configKey);
        } else {
            applyContent();
        }
    }

    public JSONObject getLayoutConfig() {
        return layout;
    }

    public View createViewAt(int viewType, ViewGroup parent, int position) {
        // Maps a view type id back to its cell key. The id must come from getViewTypeId or a
        // create method, otherwise the list lookup throws.
        String cellKey = (String) viewTypes.get(viewType);
        preloadCell(cellKey);

        return ViewRegistry.getInstance().createCellView(context, parent, cellKey, position, null,
                null, null);
    }

    public View createCellView(Content source, String name, ViewGroup parent, int position) {
        // The cell key comes from the layout entry named by name, resolved against source, and is
        // registered as a view type like in getViewTypeFor.
        String cellKey = resolveString(source, name);
        preloadCell(cellKey);

        if (!viewTypes.contains(cellKey)) {
            viewTypes.add(cellKey);
        }

        return ViewRegistry.getInstance().createCellView(context, parent, cellKey, position, null,
                null, null);
    }

    public boolean hasEmptyCell() {
        return config != null && config.has("emptycell");
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Defaults to no outer listener and online loading.
     */
    public DynamicCollection(ChangeListener changeListener, Context context, String configName,
                             Object data) {
        this(changeListener, context, configName, data, null);
    }

    public DynamicCollection(ChangeListener changeListener, Context context, String configName,
                             Object data, DynamicCollectionListener listener) {
        this(changeListener, context, configName, data, listener, false);
    }

    public DynamicCollection(ChangeListener changeListener, Context context, String configName,
                             Object data, DynamicCollectionListener listener, boolean offline) {
        this.changeListener = changeListener;
        this.context = context;
        this.content = data;
        this.offline = offline;

        // The loader and binding cache must exist before loadConfig, because an offline or inline
        // config is applied immediately and uses both.
        this.dataSource = new ContentLoader(offline);
        this.itemBindingsCache = new HashMap();

        this.listener = listener;

        loadConfig(configName);
    }
}
