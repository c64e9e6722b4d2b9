package se.lanteno.taltetro.store;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.store.StoreConfigList;

import app.util.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.core.MessagesListener;
import app.core.ResourceAccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.ConfigRequest;
import app.content.Content;
import app.content.JsonContent;

public class MetaContentProvider implements ConfigRequest, MessagesListener {

    private static final String TAG = MetaContentProvider.class.getSimpleName();

    private final Context appContext;

    private final String sessionId = UUID.randomUUID().toString();
    /**
     * Null when the index could not be read; every lookup checks it first.
     */
    private JSONObject manifest;
    private MessagesListener listener;
    private ResourceAccess manifestStorage;

    public MetaContentProvider(Context context) {
        this.appContext = context.getApplicationContext();
        // The storage is keyed by this instance's session id, the same id used for the listener
        // registration in register.
        manifestStorage = new ResourceAccess(appContext, sessionId);
        loadManifest();
    }

    private void loadManifest() {
        try {
            manifest = StoreConfigList.readStoreIndex(manifestStorage);
        } catch (IOException e) {
            manifest = null;
        }
    }

    @Override
    public Content getContent(String uri) throws IOException {
        if (manifest == null) {
            throw new IOException("No store manifest present");
        }
        Uri url = Uri.parse(uri);

        List<String> parts = url.getPathSegments();
        // No path returns the whole manifest; otherwise the result is {"stores":[...]} holding
        // every entry whose name equals the first segment, which may be empty.
        if (parts.size() == 0) {
            return new JsonContent(manifest);
        } else {
            try {
                JSONArray stores = manifest.getJSONArray("stores");
                JSONArray filtered = new JSONArray();
                for (int i = 0; i < stores.length(); i++) {
                    JSONObject store = stores.getJSONObject(i);
                    if (store.getString("name").equals(parts.get(0))) {
                        // With a locale such as "fr" the added field is the language's own name,
                        // capitalized, "Français". The entry is taken from the cached manifest, so
                        // the field is also written into the manifest itself.
                        String locale = store.optString("locale", null);
                        if (locale != null) {
                            Locale l = new Locale(locale);
                            store.put("language", StringUtils.capitalize(l.getDisplayLanguage(l)));
                        }
                        filtered.put(store);
                    }
                }
                JSONObject json = new JSONObject();
                json.put("stores", filtered);
                return new JsonContent(json);
            } catch (JSONException e) {
                IOException exception = new IOException(e.getMessage());
                exception.initCause(e.getCause());
                throw exception;
            }
        }
    }

    @Override
    public Uri getUri(String uri) throws IOException {
        throw new IOException("Operation not supported.");
    }

    @Override
    public void register(MessagesListener listener) {
        this.listener = listener;
        ResourceAccess.registerListener(appContext, this, sessionId);
    }

    @Override
    public boolean exists(String url) {
        if (manifest == null) {
            return false;
        }
        Uri uri = Uri.parse(url);

        List<String> parts = uri.getPathSegments();
        // Mirrors getContent: an empty path exists whenever a manifest is loaded, and a store name
        // exists only if some entry has exactly that name.
        if (parts.size() == 0) {
            return true;
        } else {
            try {
                JSONArray stores = manifest.getJSONArray("stores");
                for (int i = 0; i < stores.length(); i++) {
                    JSONObject store = stores.getJSONObject(i);
                    if (store.getString("name").equals(parts.get(0))) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Invalid store configuration", e);
            }
        }

        return false;
    }

    @Override
    public void unregister() {
        ResourceAccess.unregisterListener(appContext, sessionId);
        listener = null;
    }

    @Override
    public void onMessagesChanged(String messages) {
        // Recreates the storage and reloads the manifest before notifying, so the listener reads
        // fresh data; the message text passed on is always empty.
        manifestStorage = new ResourceAccess(appContext, sessionId);
        loadManifest();
        if (listener != null) {
            listener.onMessagesChanged("");
        }
    }
}
