/*
 * Keeps one process-wide table of named backend configurations and turns request configs into
 * running ServiceRequest tasks. The table comes from the merged "backends" config and is then
 * completed with data-object URLs and default entries. request() builds the request body from the
 * caller's data, resolves the path, picks the backend entry by name and hands everything to
 * executeRequest(), which arms a timeout before starting the task. The table is rebuilt whenever
 * the resource layer reports changed messages, so lookups made after a change read the reloaded
 * object.
 */
package taltetro.backend;

import android.content.Context;

import java.util.UUID;

import app.core.MessagesListener;
import app.core.ResourceAccess;
import app.core.ScreenMode;
import app.network.RequestConfig;
import app.util.ConfigLoader;
import app.util.JsonUtils;

import app.content.Content;
import app.content.JsonContent;

import taltetro.binding.BindingResolver;

import app.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Binder;
import taltetro.backend.BackendRequestTask.ServiceRequest;

/**
 * Class for managing backends
 */
public class BackendRegistry implements MessagesListener {

    /**
     * Instance covering the context.
     */
    private static BackendRegistry instance;

    /**
     * JSON object that has all the backend configurations defined for this context
     */
    private JSONObject backends;

    /**
     * Application context
     */
    private final Context appContext;
    /**
     * Identifies this registry both when registering as a messages listener and when building the
     * ResourceAccess used to load backends.
     */
    private final String instanceId = UUID.randomUUID().toString();

    protected BackendRegistry(Context context) {
        // Only the application context is kept, not the caller's context.
        appContext = context.getApplicationContext();
        ResourceAccess.registerListener(appContext, this, instanceId);
        loadBackends();
    }

    /**
     * The first caller's context creates the single instance; contexts passed on later calls are
     * ignored.
     */
    public static BackendRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new BackendRegistry(context);
        }
        return instance;
    }

    /**
     * Creates a RequestConfig using the configuration at the key
     * @param key Key for the backend configuration.
     * @return Configuration corresponding to this key
     */
    public RequestConfig createBackend(String key, Content config) {
        try {
            // A key with no entry throws JSONException, which is logged, so the method returns
            // null instead of throwing.
            return new RequestConfig(backends.getString(key), config);
        } catch (JSONException e) {
            Logger.error(e, "Could not build backend");
        }
        return null;
    }

    protected void executeRequest(Context context, RequestConfig requestConfig, JSONObject config, String key, String requestOptions, ScreenMode screenMode) {
        ServiceRequest task = new ServiceRequest(context, requestConfig, config, key, requestOptions, screenMode);
        // The canceller is armed before execute() so the timeout clock starts with the task; a
        // timeout of zero or less schedules nothing.
        TaskCanceller taskCanceller = new TaskCanceller(task);
        taskCanceller.scheduleCancel(requestConfig.getTimeout());
        task.execute();
    }

    public void request(Context context, JSONObject config, String data, ScreenMode screenMode) {
        if (backends == null) {
            Logger.warning("No backends present.");
            return;
        }
        if(config == null) {
            Logger.warning("No configuration for backend request");
            return;
        }

        try {
            String requestOptions = null;
            JSONObject dataJson = null;
            // With "sendall" the whole data is sent and bindings are not applied: if it parses as
            // a JSON object its re-serialized form is used, otherwise the raw string is sent
            // unchanged, null included.
            if (config.optBoolean("sendall", false)) {
                try {
                    JSONObject readDataJson = JsonUtils.parseJsonObject(data);
                    if (readDataJson != null) {
                        requestOptions = readDataJson.toString();
                    }
                } catch (JSONException e) {
                    Logger.debug("Content is not a valid JSONObject, sending content as is.");
                }
                requestOptions = requestOptions == null ? data : requestOptions;
            } else {
                try {
                    // Null data binds against an empty object; data that is not a JSON object ends
                    // the request here with an error log.
                    dataJson = data != null ? new JSONObject(data) : new JSONObject();
                    JSONArray bindings = config.optJSONArray("bindings");
                    JSONObject bindingObject = Binder.buildJsonObject(context, dataJson, bindings);
                    requestOptions = bindingObject == null ? null : bindingObject.toString();
                } catch (JSONException e) {
                    Logger.error(e, "Content is not a valid JSONObject");
                    return;
                }
            }

            // The sendall branch never fills dataJson, so its RequestConfig gets an empty object
            // as content.
            if(dataJson == null) {
                dataJson = new JSONObject("{}");
            }

            String key = config.optString("path");
            // The path may hold bindings resolved against the data; toCacheConfig gives null when
            // the data is missing or is not JSON.
            key = BindingResolver.resolveTextSource(context, key, toCacheConfig(data));

            String backend = config.optString("backend", "default");
            // A backend name missing from the table throws JSONException, caught below as a
            // warning, so nothing is executed.
            RequestConfig requestConfig = new RequestConfig(backends.getString(backend), new JsonContent(dataJson));
            executeRequest(context, requestConfig, config, key, requestOptions, screenMode);
        } catch (JSONException e) {
            Logger.warning("Could not find backend configuration");
        }
    }

    private Content toCacheConfig(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new JsonContent(data);
        } catch (JSONException e) {
            // ignore
            return null;
        }
    }

    /**
     * Load the backend configuration.
     */
    private void loadBackends() {
        ResourceAccess resourceAccess = new ResourceAccess(appContext, instanceId);
        backends = ConfigLoader.loadMergedObject("backends", null, resourceAccess);
        if (backends == null) {
            Logger.debug("Adding default dynappdataobjects backend");
        }
        backends = TaltetroRequests.addDataObjectUrls(appContext, backends);
        backends = TaltetroRequests.addDefaultBackends(appContext, backends);
    }

    @Override
    public void onMessagesChanged(String propertyName) {
        loadBackends();
    }
}
