/*
 * Deletes one cached backend response. It rebuilds the cache file name from the configured path
 * and a prepared form of the request body, then removes that file from the cache store. A missing
 * configuration or path gives false.
 */
package app.action;

import android.content.Context;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import taltetro.backend.BodyResolver;
import app.core.ResourceAccess;
import app.logging.Logger;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;

public class RemoveBackendCacheAction extends AbstractActionHandler {
    private static final Set ACTION_NAMES = app.util.SetUtils.setOf(new String[]{"remove-backend-cache"});

    @Override
    public Set getHandledActions() {
        return ACTION_NAMES;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        JSONObject configuration = action.getConfigurationJson(new ResourceAccess(context));
        if (configuration == null) {
            Logger.warn("Could not read configuration from action: " + action.toString());
            return false;
        }

        try {
            // getString throws JSONException when "path" is absent; the catch below turns that
            // into a false result.
            String path = configuration.getString("path");
            String body = BodyResolver.resolveBody(context, action);
            body = prepareContent(context, configuration, body);
            // The name is the decimal hashCode of path plus body, followed by ".cachefile"; a hash
            // of -12345 gives "-12345.cachefile". Any difference in the body string therefore
            // targets another file.
            String fileName = String.valueOf((path + body).hashCode()) + ".cachefile";
            taltetro.backend.CacheStoreProvider.getCacheStore(context).remove(context, fileName);
        } catch (JSONException e) {
            Logger.error(e, "Invalid configuration: " + action.getParameter());
            return false;
        }
        return true;
    }

    /**
     * With sendall set, a body that parses as JSON is reserialised, and any other body is used as
     * is. Otherwise only the fields selected by the "bindings" array are kept. The result is an
     * empty string when nothing could be built.
     */
    private String prepareContent(Context context, JSONObject configuration, String body) {
        String content = "";
        if (configuration.optBoolean("sendall", false)) {
            try {
                JSONObject jsonObject = app.util.JsonUtils.parseJsonObject(body);
                if (jsonObject != null) {
                    content = jsonObject.toString();
                }
            } catch (JSONException e) {
                Logger.info("Content is not a valid JSONObject, sending content as is.");
            }

            // Covers both a null parse result and a parse that threw, so the raw body is used as
            // is.
            if (content.isEmpty()) {
                content = body;
            }
        } else {
            try {
                // A null body is treated as an empty object so the bindings still run.
                JSONObject bodyObject = body != null ? new JSONObject(body) : new JSONObject();
                JSONObject selection = Binder.buildJsonObject(context, bodyObject, configuration.optJSONArray("bindings"));
                if (selection != null) {
                    content = selection.toString();
                }
            } catch (JSONException e) {
                Logger.error(e, "Content is not a valid JSONObject");
            }
        }
        return content;
    }

}
