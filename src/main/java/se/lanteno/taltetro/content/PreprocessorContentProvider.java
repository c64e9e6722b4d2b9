/*
 * Loads JSON item lists from a ResourceAccess cache and reshapes them according to query
 * parameters on the requested location. getContent reads the URI's path and returns non-JSON
 * content as a plain string. JSON is normalized by parseItems into an object holding the list. The
 * list under "itemcontentkey" (default "items") then gets per-item overrides from
 * ContentModificationStore when "uidkey" is given, and is filtered by a regex when "match" is
 * given. Modifications run before filtering, so the filter sees modified values. Change notices
 * replace the cache and are forwarded to the listener with an empty path.
 */
package se.lanteno.taltetro.content;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.content.ContentModificationStore;
import app.core.MessagesListener;
import app.core.ResourceAccess;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.ConfigRequest;
import app.content.JsonContent;

public class PreprocessorContentProvider implements ConfigRequest, MessagesListener {

    private static final String TAG = PreprocessorContentProvider.class.getSimpleName();
    private final Context context;
    private MessagesListener listener;
    private ResourceAccess cache;
    private final String sessionId = UUID.randomUUID().toString();

    public PreprocessorContentProvider(Context context) {
        this.context = context;
        this.cache = new ResourceAccess(context, sessionId);
    }

    @Override
    public Uri getUri(String name) throws FileNotFoundException {
        return cache.getUri(name);
    }

    @Override
    public void register(MessagesListener listener) {
        this.listener = listener;
        ResourceAccess.registerListener(context, this, sessionId);
    }

    @Override
    public Object getContent(String location) throws IOException {
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        // Only the path picks the stored file; the query string carries processing options, e.g.
        // "feed.json?uidkey=id&match=type&matchpattern=news.*".
        Uri uri = Uri.parse(location);
        String path = uri.getPath();
        String content = cache.readString(path);
        if (!path.toLowerCase().endsWith(".json")) {
            return content;
        }
        // A top-level array is wrapped under "items", so a custom itemcontentkey only finds a list
        // in files that are JSON objects.
        JSONObject json = parseItems(location, content);
        String itemKey = getItemContentKey(uri);
        String uidKey = uri.getQueryParameter("uidkey");
        if (!TextUtils.isEmpty(uidKey)) {
            applyModifications(path, json, itemKey, uidKey);
        }
        String pattern = uri.getQueryParameter("match");
        if (!TextUtils.isEmpty(pattern)) {
            filterByPattern(uri, json, itemKey, pattern);
        }
        return new JsonContent(json);
    }

    private String getItemContentKey(Uri uri) {
        String key = uri.getQueryParameter("itemcontentkey");
        if (TextUtils.isEmpty(key)) {
            key = "items";
        }
        return key;
    }

    @Override
    public boolean exists(String item) {
        return cache.isAvailable(item);
    }

    @Override
    public void unregister() {
        ResourceAccess.unregisterListener(context, sessionId);
        listener = null;
    }

    @Override
    public void onMessagesChanged(String path) {
        // Rebuilt with the same session id so that the next read sees the updated data.
        cache = new ResourceAccess(context, sessionId);
        if (listener != null) {
            listener.onMessagesChanged("");
        }
    }

    /**
     * Returns a new array holding the same item objects. Each item that has a stored modification
     * object, looked up by path and its uidKey value, is changed in place: every key from that
     * object is written onto it. Items without stored changes pass through unchanged. An item
     * lacking the uidKey field throws JSONException, which abandons the whole pass.
     */
    private JSONArray applyLocalModifications(JSONArray items, String path, String uidKey) throws JSONException {
        if (items == null) {
            return null;
        }
        JSONArray updatedItems = new JSONArray();
        ContentModificationStore modStore = ContentModificationStore.getInstance();
        JSONObject item;
        String sourceId;
        for (int i = 0; i < items.length(); i++) {
            item = items.getJSONObject(i);
            sourceId = item.getString(uidKey);
            JSONObject mods = modStore.getItemForUid(path, sourceId);
            if (mods == null) {
                updatedItems.put(item);
                continue;
            }
            for (Iterator<String> keys = mods.keys(); keys.hasNext(); ) {
                String key = keys.next();
                item.put(key, mods.get(key));
            }
            updatedItems.put(item);
        }
        return updatedItems;
    }

    /**
     * When the key holds no array, applyLocalModifications returns null, and putting null removes
     * the key from json. On JSONException the remove and put are skipped, so the list is left
     * unmodified.
     */
    private void applyModifications(String path, JSONObject json, String key, String uidKey) {
        JSONArray items = json.optJSONArray(key);
        try {
            JSONArray updatedItems = applyLocalModifications(items, path, uidKey);
            json.remove(key);
            json.put(key, updatedItems);
        } catch (JSONException e) {
            Log.e(TAG, "Could not add local modifications", e);
        }
    }

    /**
     * matchField names the item field, and the regex comes from "matchpattern". Because
     * String.matches is used, the regex must match the whole value. Items lacking the field are
     * dropped. Any exception, including one raised when matchpattern is absent, is logged, and the
     * list is left as it was because the put comes only after the loop.
     */
    private void filterByPattern(Uri uri, JSONObject json, String key, String matchField) {
        try {
            String pattern = uri.getQueryParameter("matchpattern");
            JSONArray items = json.optJSONArray(key);
            if (items == null) {
                return;
            }
            JSONObject item;
            JSONArray modifiedItems = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                item = items.getJSONObject(i);
                String value = item.optString(matchField, null);
                if (value != null && value.matches(pattern)) {
                    // Keep only matched items
                    modifiedItems.put(item);
                }
            }
            json.put(key, modifiedItems);
        } catch (Exception e) {
            Log.e(TAG, "Could not match with pattern", e);
        }
    }

    /**
     * On total failure, the IOException carries the object-parse error as its cause, since an
     * object is the shape tried first.
     */
    private JSONObject parseItems(String uri, String content) throws IOException {
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (JSONException eObj) {
            try {
                JSONArray items = new JSONArray(content);
                json = new JSONObject();
                json.put("items", items);
            } catch (JSONException e2) {
                IOException ioe = new IOException("Could not load items for: " + uri);
                ioe.initCause(eObj);
                throw ioe;
            }
        }
        return json;
    }
}
