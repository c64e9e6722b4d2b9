/*
 * Holds the store configurations read from app resources and picks the one that applies to the
 * current UI language. load follows root.json's "documentstore" entry to the store index and
 * parses it. findStore is shared by resolveStore, which maps a URI with scheme store to a config,
 * and by isAvailable.
 */
package app.store;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.LocalizationManager;
import app.core.ResourceAccess;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;

/**
 * Loaded representation of the app store list.
 */
public class StoreConfigList {

    private final List stores = new ArrayList();

    public static StoreConfigList load(ResourceAccess resources) throws IOException, JSONException {
        StoreConfigList list = new StoreConfigList();
        JSONObject config = readStoreIndex(resources);
        if (config != null) {
            list.stores.addAll(StoreConfig.parseConfigs(config));
        }

        return list;
    }

    /**
     * Among entries with the given name, a later entry replaces the pick if its locale is null or
     * equals the language. A default-locale entry is taken only when nothing matched before it.
     * Example: [news/en, news/sv default] gives news/sv for "de" but news/en for "en".
     */
    private StoreConfig findStore(String language, String name) {
        StoreConfig foundStore = null;
        for (StoreConfig store: (List<StoreConfig>) stores) {
            if (!store.getName().equals(name)) continue;

            if(store.getLocale() == null
                    || store.getLocale().equals(language)
                    || (foundStore == null && store.isDefaultLocale()))
                foundStore = store;
        }
        return foundStore;
    }

    /**
     * An empty "documentstore" value returns null, and load then yields an empty list. Any
     * JSONException, including a missing key, is rethrown as ConfigParseException.
     */
    public static JSONObject readStoreIndex(ResourceAccess resources) throws IOException {
        try {
            JSONObject root = new JSONObject(resources.readString("root.json"));

            String documentStore = root.getString("documentstore");
            if(TextUtils.isEmpty(documentStore))
                return null;

            return new JSONObject(resources.readString(documentStore));
        } catch (JSONException e) {
            throw new ConfigParseException(e);
        }
    }

    public List<StoreConfig> getStores() {
        // The caller gets a read-only view of the live list, not a copy.
        return Collections.unmodifiableList(stores);
    }

    /**
     * Checks is the given store (with locale) is available.
     */
    public boolean isAvailable(StoreConfig store) {
        // True only if the store that findStore picks for the current language has store's
        // locale. Two null locales count as equal.
        String language = LocalizationManager.getInstance().getLocale().getLanguage();

        StoreConfig foundStore = findStore(language, store.getName());

        if(foundStore == null)
            return false;

        if(foundStore.getLocale() != null) {
            return foundStore.getLocale().equals(store.getLocale());
        } else {
            return store.getLocale() == null;
        }
    }

    public StoreConfig resolveStore(String storeUri) {
        if(TextUtils.isEmpty(storeUri)) {
            Logger.log("Can not resolve store configuration without uri");
            return null;
        }

        String language = LocalizationManager.getInstance().getLocale().getLanguage();

        Uri uri = Uri.parse(storeUri);
        String storeName = uri.getAuthority();

        if(TextUtils.isEmpty(uri.getScheme())
                || !uri.getScheme().equals("store")
                || TextUtils.isEmpty(storeName))
        {
            return null;
        }

        return findStore(language, storeName);
    }
}
