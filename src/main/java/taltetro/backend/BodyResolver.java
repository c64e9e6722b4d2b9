package taltetro.backend;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.localcontent.InvalidUriException;
import app.localcontent.LocalContentStore;
import app.localcontent.QueryUriParser;
import app.util.ConfigLoader;
import app.util.JsonUtils;

import app.content.ConfigRequest;
import app.content.Content;

import app.logging.Logger;

import se.lanteno.taltetro.Action;

/**
 * Helper class for resolving content for requests.
 */
public abstract class BodyResolver {
    private static final String TAG = "b";

    /**
     * Resolves the request body. Content that is a JSON array is returned as is; other content
     * is read (inline or loaded) and merged with the selection JSON. Without content the
     * selection is returned.
     *
     * @param context - the context
     * @param action - action to resolve the content of
     * @return JSON string
     */
    public static String resolveBody(Context context, Action action) {
        String content = action.getContent();
        // JSON array content bypasses the selection merge and is returned untouched.
        if (!TextUtils.isEmpty(content) && content.startsWith("[")) {
            return content;
        }
        if (!TextUtils.isEmpty(content)){
            JSONObject body;
            // Content not starting with "{" is treated as a URI to load.
            if (content.startsWith("{")) {
                body = action.getContentJson();
            } else {
                body = loadContent(context, content);
            }

            JSONObject merged = mergeJson(body, action.getSelectionJson());
            return merged != null
                    ? merged.toString()
                    : null;
        } else {
            // Null or empty content sends only the selection string.
            return action.getSelection();
        }
    }

    private static JSONObject loadContent(Context context, String uri) {
        if (uri != null && uri.startsWith("local://")) {
            try {
                Object result = LocalContentStore.getInstance(context).query(QueryUriParser.parse(uri));
                if (result instanceof Content) {
                    return ((Content) result).toJson();
                }
            } catch (InvalidUriException e) {
                Log.e(TAG, "Not a valid local object query: " + uri);
            } catch (JSONException e) {
                Log.e(TAG, "Could not read local content");
            }
        }
        ConfigRequest request = ConfigLoader.forUrl(context, uri);
        try {
            Content content = (Content) request.getContent(uri);
            return content.toJson();
        } catch (IOException e) {
            Logger.error(e, "Could not read content");
        } catch (JSONException e) {
            Logger.error(e, "Could not read content");
        } finally {
            request.unregister();
        }
        // Load failures yield an empty object rather than null, so merging still happens.
        return new JSONObject();
    }

    /**
     * Merges the selection and body JSONObject.
     * @param body - body JSONObject
     * @param selection - selection JSONObject
     * @return JSONObject
     */
    private static JSONObject mergeJson(JSONObject body, JSONObject selection) {
        // If either side is null the other is returned; if both are null, resolveBody returns
        // null.
        JSONObject merged;
        if (selection != null && body != null) {
            merged = JsonUtils.mergeObjects(selection, body);
        } else {
            merged = body == null ? selection : body;
        }
        return merged;
    }

}
