/*
 * Sends a backend request for the "backend-request" action. It resolves a request body and finds a
 * JSON configuration for the action. It then passes both, together with the action's resolved
 * affinity, to the shared BackendRegistry.
 */
package app.action;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Set;

import taltetro.backend.BackendRegistry;
import taltetro.backend.BodyResolver;
import app.core.ResourceAccess;
import app.core.ScreenMode;
import se.lanteno.taltetro.Action;

import org.json.JSONObject;

public class BackendRequestAction extends AbstractActionHandler implements BackendRequestHandler {
    private static final String TAG = "d";
    private static final Set ACTION_NAMES = app.util.SetUtils.setOf(new String[]{"backend-request"});

    @Override
    public Set getHandledActions() {
        return ACTION_NAMES;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        String body = BodyResolver.resolveBody(context, action);
        JSONObject configuration = action.getConfigurationJson(new ResourceAccess(context));
        // Fallback when the action carries no configuration JSON: the parameter is parsed as a URI
        // and converted by JsonUtils.uriToJson, passing "method" and the three listed keys.
        if (configuration == null) {
            String parameter = action.getParameter();
            if (!TextUtils.isEmpty(parameter)) {
                String[] keys = {"path", "requestid", "sendall"};
                configuration = app.util.JsonUtils.uriToJson(Uri.parse(parameter), "method", keys);
            }
        }
        // The configuration is still null when the parameter is empty or could not be converted;
        // the request is then dropped and false is returned.
        if (configuration == null) {
            Log.e(TAG, "Could not load backend request configuration for action: " + action);
            return false;
        }
        sendRequest(context, configuration, body, action.getResolvedAffinity());
        return true;

    }

    protected void sendRequest(Context context, JSONObject configuration, String body, ScreenMode screenMode) {
        BackendRegistry.getInstance(context).request(context, configuration, body, screenMode);
    }
}
