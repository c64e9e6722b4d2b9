/*
 * Holds at most one pending scheme request and runs it later. onSchemeUri turns an incoming URI
 * into a key (its host) plus optional JSON content built from its query parameters, and stores it,
 * replacing any earlier pending request. handlePending, called with a context, takes and clears
 * that request, looks its key up in the merged schemeactions configuration and runs the matching
 * action with the content.
 */
package se.lanteno.taltetro;

import android.content.Context;
import android.net.Uri;

import java.util.Set;

import app.content.Content;
import app.content.JsonContent;
import app.core.ResourceAccess;
import app.logging.Logger;
import app.util.ConfigLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a pending scheme action and runs it when requested with a context.
 *
 */
public abstract class SchemeActionHandler {

    private static class PendingScheme {
        private final String key;
        private final Content data;

        static String keyOf(PendingScheme ps) {
           return ps.key;
        }

        static Content dataOf(PendingScheme ps) {
            return ps.data;
        }

        private PendingScheme(String key, Content data) {
            this.key = key;
            this.data = data;
        }
    }


    private static PendingScheme pending;

    /**
     * Reading and clearing happen under the class lock, so each stored request is handed out at
     * most once.
     */
    private static synchronized PendingScheme takePending() {
        PendingScheme current = pending;
        pending = null;
        return current;
    }

    public static void handlePending(Context context) {
        if (pending == null) {
            // Nothing to do
            return;
        }
        PendingScheme scheme = takePending();
        // Do pending scheme action
        JSONObject schemeactions = ConfigLoader.loadMergedObject("schemeactions", null, new ResourceAccess(context));
        if (schemeactions == null) {
            // No configuration to handle scheme
            return;
        }
        // The request was already taken, so a missing configuration or a key with no configured
        // action drops it silently.
        if (schemeactions.has(PendingScheme.keyOf(scheme))) {
            try {
                new Action.ActionBuilder().fromJson(context, schemeactions.getJSONObject(PendingScheme.keyOf(scheme)), PendingScheme.dataOf(scheme), false)
                        .setContent(PendingScheme.dataOf(scheme)).execute(context);
            } catch (JSONException e) {
                Logger.error(e, "No valid action for key: %s", PendingScheme.keyOf(scheme));
            }
        }
    }

    private static synchronized void setPending(String key, Content content) {
        pending = new PendingScheme(key, content);
    }

    public static void onSchemeUri(Uri intentUri) {
        if (intentUri == null) {
            // No reason to continue here
            return;
        }
        String schemeKey = intentUri.getHost();
        // A null URI or one without a host stores nothing and leaves any earlier pending request
        // in place.
        if (schemeKey == null) {
            // We need a scheme key to continue
            return;
        }
        Set<String> queryKeys = intentUri.getQueryParameterNames();
        Content content = null;
        if (queryKeys.size() > 0) {
            // Set content
            try {
                JSONObject json = new JSONObject();
                for (String key : queryKeys) {
                    json.put(key, intentUri.getQueryParameter(key));
                }
                content = new JsonContent(json);
            } catch (JSONException e) {
                Logger.error(e, "Could not resolve content from uri: %s", intentUri);
            }
        }

        setPending(schemeKey, content);
    }
}
