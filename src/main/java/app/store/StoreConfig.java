/*
 * Describes one remote document store read from the JSON store index: its URL, name, optional
 * locale, sync mode and auth type. parseConfigs turns the "stores" array into instances and skips
 * entries that fail. createRequest builds the HTTP request for the store and adds the last event
 * id taken from the store's provider. Name plus locale also form the cache file name and the key
 * used by StoreDatabase.
 */
package app.store;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;

import se.lanteno.taltetro.sync.SyncService;

import app.core.AppConfig;

public class StoreConfig {

    private static final String TAG = "h";

    private String url;
    private String name;
    private String locale;
    private boolean defaultLocale;
    private SyncMode sync;
    private AuthType authType;

    /**
     * url and name are required, because getString throws when either is missing. The other keys
     * are optional. Values are upper-cased before valueOf, so "locale" maps to LOCALE, and
     * unrecognised text falls back to ALWAYS or NONE.
     */
    private static StoreConfig parseConfig(JSONObject obj) throws JSONException {
        StoreConfig store = new StoreConfig();
        store.url = obj.getString("url");
        store.name = obj.getString("name");
        store.locale = obj.optString("locale", null);
        store.defaultLocale = obj.optBoolean("defaultlocale", false);
        try {
            store.sync = SyncMode.valueOf(obj.optString("sync", SyncMode.ALWAYS.name()).toUpperCase());
        } catch(IllegalArgumentException e) {
            store.sync = SyncMode.ALWAYS;
        }
        try {
            store.authType = AuthType.valueOf(obj.optString("authtype", AuthType.NONE.name()).toUpperCase());
        } catch(IllegalArgumentException e) {
            store.authType = AuthType.NONE;
        }
        return store;
    }

    public static List parseConfigs(JSONObject obj) throws JSONException {
        List stores = new ArrayList();
        JSONArray array = obj.getJSONArray("stores");
        // A failing entry is logged and skipped, so one bad store does not drop the others. A
        // missing "stores" array still throws from getJSONArray.
        for(int i = 0; i < array.length(); i++) {
            try {
                stores.add(parseConfig(array.getJSONObject(i)));
            } catch(Exception e) {
                Log.e(TAG, "Invalid configuration", e);
            }
        }

        return stores;
    }

    public Request createRequest(Context context, AppConfig config) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json");

        SyncService.addHeaders(builder);

        // The auth headers are sent only for TALTETRO stores.
        if(authType == AuthType.TALTETRO) {
            builder.header("Authorization", config.getSignature());
            builder.header("X-Installation-Identifier", config.getInstallationId());
        }

        // The provider is looked up by store name. A non-null getStoreId result is sent as the
        // Last-Event-ID header.
        DocumentStoreProvider store = StoreManager.getInstance(context).getStore(name);
        String eventId = store.getStoreId(this);
        if(eventId != null)
            builder.header("Last-Event-ID", eventId);

        return builder.build();
    }

    public void deleteCache(Context context) {
        getCacheFile(context).delete();
    }

    public String getLocale() {
        return locale;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * For example, name "news" with locale "sv" gives "news-sv", and with no locale it gives just
     * "news". StoreDatabase keys its databases by this value.
     */
    public String getKey() {
        return name + (locale != null ? "-" + locale : "");
    }

    public SyncMode getSync() {
        return sync;
    }

    public File getCacheFile(Context context) {
        String lang = locale != null ? "-" + locale : "";
        // For example, name "news" with locale "sv" gives "update-news-sv.json" in the app cache
        // directory. deleteCache removes this same file and ignores whether the delete worked.
        String fileName = "update-" + name + lang + ".json";
        return new File(context.getCacheDir(), fileName);
    }

    public boolean isDefaultLocale() {
        return defaultLocale;
    }

    @Override
    public String toString() {
        return name + " - " + url + " - " + (locale == null ? "" : locale) + " - " + sync + " - " + authType;
    }
}
