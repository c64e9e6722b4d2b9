/*
 * Warms the response cache by fetching configured backend pages in the background and then, level
 * by level, the pages their list items lead to. preloadAll reads "root.json", follows its
 * "preloadcache" entry to a JSON array of entries with "config" and "depth", and starts a
 * PreloadTask for each page config that has a "path". Each finished PreloadTask hands its body
 * back to preloadItems. That method builds each item's detail action and, for backend request
 * actions, starts a child task with one less depth.
 */
package taltetro.backend;

import android.content.Context;
import android.util.Log;

import app.content.JsonContent;
import app.core.ScreenMode;
import app.core.ResourceAccess;
import app.network.RequestConfig;
import app.util.JsonUtils;

import concurrency.AsyncExecutors;

import taltetro.binding.BindingResolver;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreloadManager {

    private final static String TAG = PreloadManager.class.getSimpleName();
    /**
     * Created on first use with the application context of the context passed then; later contexts
     * are ignored.
     */
    private static PreloadManager instance;
    private Context context;

    protected PreloadManager(Context context) {
        this.context = context;
    }

    public static PreloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void preloadAll() {
        ResourceAccess dataProvider = new ResourceAccess(context);

        JSONArray preloads;
        try {
            JSONObject root = new JSONObject(dataProvider.readString("root.json"));
            String rootfile = root.optString("preloadcache");
            // optString returns "" for a missing key, so a root without "preloadcache" leaves
            // preloads null and nothing is loaded.
            if (rootfile != null && !rootfile.equals("")) {
                String json = dataProvider.readString(rootfile);
                preloads = new JSONArray(json);
            } else {
                preloads = null;
            }
        } catch (JSONException e) {
            // A failure reading or parsing root.json or the preload list aborts all preloading.
            // Failures of single entries below only skip that entry.
            Log.w(TAG, "Unable to load config");
            return;
        } catch (IOException e) {
            Log.w(TAG, "Unable to convert config to JSONObject or JSONArray");
            return;
        }

        if (preloads == null) {
            return;
        }

        for (int i = 0; i < preloads.length(); i++) {
            try {
                JSONObject config = preloads.getJSONObject(i);

                // Counts the levels of linked pages to fetch after this one: 0 fetches only this
                // page, and 2 also fetches its items' pages and those pages' items.
                int depth = config.optInt("depth", 0);

                String preloadConfig = config.optString("config", "");
                String json = dataProvider.readString(preloadConfig);
                JSONObject pageConfig = new JSONObject(json);

                if (pageConfig.has("path")) {
                    String path = pageConfig.optString("path");
                    // Top-level pages start in master mode with no body, so their request carries
                    // no query.
                    startPreload(depth, resolveBackend(pageConfig), pageConfig, path, null, ScreenMode.MASTER);
                }

            } catch (JSONException ex) {
                Log.d(TAG, "Couldn't get JSONObject from config at index: " + i);
            } catch (IOException e) {
                Log.d(TAG, "Config not found in DataProvider");
            }
        }
    }

    protected RequestConfig resolveBackend(JSONObject config) {
        // Uses the config's "backend" name when present and "default" otherwise, including for a
        // null config.
        String backendName = config != null && config.optString("backend", null) != null ? config.optString("backend") : "default";
        return BackendRegistry.getInstance(context).createBackend(backendName, null);
    }

    protected void startPreload(int depth, RequestConfig backend, JSONObject config, String path, String body, ScreenMode navigation) {
        // Runs on the executor from AsyncExecutors instead of AsyncTask's default one.
        new PreloadTask(depth, context, backend, config, path, body, navigation).executeOnExecutor(AsyncExecutors.getExecutor());
    }

    /**
     * Preloads all items from a server response
     *
     * @param response the response of the backendRequest
     */
    public void preloadItems(String response, int depth, JSONObject config) {
        // A depth of 0 or less ends the recursion. A task started with depth 1 fetches its items'
        // pages with depth 0, and their results stop here.
        if (depth <= 0) {
            return;
        }

        JSONArray itemsArray;
        try {
            // A null response is treated as an empty object. When object parsing or the item path
            // lookup throws, the response is tried as a top-level array, and a null result ends
            // the preload.
            final JSONObject json = response != null ? new JSONObject(response) : new JSONObject();
            itemsArray = JsonUtils.getJsonArrayByPath(json, getItemKey(config));
        } catch (JSONException e) {
            try {
                itemsArray = new JSONArray(response);
            } catch (JSONException ex) {
                itemsArray = null;
            }
        }

        if (itemsArray == null) {
            return;
        }

        // Every item becomes an action built from the same detail settings, so the page config's
        // "detail…" keys decide where each item leads.
        JSONObject details = extractDetails(config);
        for (int i = 0; i < itemsArray.length(); i++) {
            // optString returns each item as text, so object items become JSON strings that
            // parseDocument reads back.
            String content = itemsArray.optString(i);
            JsonContent childContent = parseDocument(content);

            Action.ActionBuilder actionBuilder = new Action.ActionBuilder().fromJson(context, details, childContent);

            if (childContent == null) {
                // Items that are not JSON, such as a plain string, become the action's selection
                // instead of its content.
                actionBuilder.setSelection(content);
            }

            Action action = actionBuilder.build(context);
            // Only backend-request and view-backend-list actions are followed; other item actions
            // start nothing.
            if (isRequestAction(action.getAction())) {
                ResourceAccess dataProvider = new ResourceAccess(this.context);
                JSONObject uiConfig = action.getConfigurationJson(dataProvider);
                if (uiConfig == null) {
                    Log.w(TAG, "Could not read configuration so we ignore this preload " + action);
                    continue;
                }
                JSONArray bindings = uiConfig.optJSONArray("bindings");

                try {
                    // The item is parsed again as a JSON object, and the target page's "bindings"
                    // turn it into the request body. An item that is not an object throws here and
                    // is skipped with a log line.
                    JSONObject selection = Binder.buildJsonObject(this.context, new JSONObject(content), bindings);
                    final String bindingPath = BindingResolver.resolveTextSource(this.context, uiConfig.optString("path"), childContent);
                    // The bound selection becomes the child's request body, and the action's
                    // affinity becomes its screen mode.
                    startPreload(depth - 1, resolveBackend(uiConfig), uiConfig, bindingPath, selection.toString(), action.getAffinity());

                } catch (JSONException e) {
                    Log.d(TAG, "Error on binding values");
                }
            }
        }
    }

    private String getItemKey(JSONObject config) {
        String path;
        if (config == null) {
            path = "items";
        } else {
            // Defaults to "items" both for a null config and for a config without
            // "itemcontentkey".
            path = config.optString("itemcontentkey", "items");
        }

        return path;
    }

    protected JsonContent parseDocument(String content) {
        // A JSON object becomes content directly. A JSON array is wrapped as {"items": [...]} so
        // it can be read like a list page. Anything else returns null.
        JsonContent childContent = null;
        if (content != null) {
            try {
                childContent = new JsonContent(content);
            } catch (JSONException e) {
                //Not an object as above so try as JSONArray
                try {
                    final JSONArray array = new JSONArray(content);
                    final JSONObject item = new JSONObject();
                    item.put("items", array);
                    childContent = new JsonContent(item);
                } catch (JSONException ex) {
                }
            }
        }
        return childContent;
    }

    private boolean isRequestAction(String action) {
        if ("backend-request".equals(action)) {
            return true;
        }
        if ("view-backend-list".equals(action)) {
            return true;
        }
        return false;
    }

    private JSONObject extractDetails(JSONObject config) {
        // Copies the page's "detailaction", "detailparameter", "detailconfirm", "detailconfig",
        // "detailcontent" and "detailaffinity" values, as strings, to the plain action keys.
        // Missing keys are left out, and a null config gives an empty object.
        JSONObject ret = new JSONObject();

        if (config == null) {
            return ret;
        }

        try {
            if (config.has("detailaction")) {
                ret.put("action", config.optString("detailaction"));
            }

            if (config.has("detailparameter")) {
                ret.put("parameter", config.optString("detailparameter"));
            }

            if (config.has("detailconfirm")) {
                ret.put("confirm", config.optString("detailconfirm"));
            }

            if (config.has("detailconfig")) {
                ret.put("config", config.optString("detailconfig"));
            }

            if (config.has("detailcontent")) {
                ret.put("content", config.optString("detailcontent"));
            }

            if (config.has("detailaffinity")) {
                ret.put("affinity", config.optString("detailaffinity"));
            }

        } catch (JSONException e) {
            Log.d(TAG, "Unable to read from configuration");
        }
        return ret;
    }
}
