/*
 * Describes one backend request, built from a config string. The string is either a JSON object
 * with url, type, headers, realm, auth flag, timeout and response actions, or a plain URL. Callers
 * resolve the URL, pick a response action by status code, and add headers to either an
 * HttpURLConnection or an OkHttp Request.Builder. Both header methods add the same groups in the
 * same order. Data-object requests get proxy headers first. An Authorization header follows when
 * the config handles auth and the realm has a credential. The configured headers come last, with
 * values resolved against the credential store.
 */
package app.network;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;

import taltetro.binding.BindingResolver;
import app.content.Content;
import app.core.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;

public class RequestConfig {

    private enum Type {
        DEFAULT,
        TALTETRO_DATA_OBJECT
    }

    private String url;
    private Type type;
    private JSONObject headers;
    private String realm;
    private boolean handlesAuth;
    private int timeout;
    private JSONArray responseActions;
    private Content credentialStore;

    public RequestConfig(String config, Content credentialStore) {
        this.realm = "";
        // Preset so the plain-URL path leaves realm empty and auth off; headers and response
        // actions then stay null and timeout zero.
        this.handlesAuth = false;
        this.credentialStore = credentialStore;
        try {
            JSONObject json = new JSONObject(config);
            // getString throws on a missing url. That also lands in the catch, so the whole config
            // string becomes the URL and the remaining fields keep their preset values.
            url = json.getString("url");
            if ("dynappdataobject".equals(json.optString("type"))) {
                type = Type.TALTETRO_DATA_OBJECT;
            } else {
                type = Type.DEFAULT;
            }
            headers = json.optJSONObject("headers");

            // optString yields an empty string when realm is absent.
            realm = json.optString("realm");
            handlesAuth = json.optBoolean("handlesauth", false);

            timeout = json.optInt("timeout", 0);

            responseActions = json.optJSONArray("responseaction");
        } catch (JSONException e) {
            // Not JSON: the whole string is the URL
            url = config;
            type = Type.DEFAULT;
        }
    }

    /**
     * Returns the first entry whose inclusive range contains the code, or null. A missing
     * maxstatuscode equals minstatuscode, so {"minstatuscode":401} matches only 401, and 500 to
     * 599 matches any 5xx. An entry with neither key matches only code 0. An element that isn't an
     * object throws JSONException.
     */
    public JSONObject findResponseAction(int responseCode) throws JSONException {
        if (responseActions == null) {
            return null;
        }

        for (int i = 0; i < responseActions.length(); i++) {
            JSONObject responseAction = responseActions.getJSONObject(i);
            int minStatusCode = responseAction.optInt("minstatuscode", 0);
            int maxStatusCode = responseAction.optInt("maxstatuscode", minStatusCode);
            if (responseCode >= minStatusCode && responseCode <= maxStatusCode) {
                return responseAction;
            }
        }

        return null;
    }

    public boolean handlesAuth() {
        return handlesAuth;
    }

    public String getRealm() {
        return realm;
    }

    public int getTimeout() {
        return timeout;
    }

    public String resolveUrl(Context context, String path) {
        // The base URL is resolved without a content store, unlike header values; the path is
        // appended as given.
        return BindingResolver.resolveTextSource(context, url, null) + path;
    }

    public void addRequestHeaders(Context context, HttpURLConnection connection) {
        if (Type.TALTETRO_DATA_OBJECT == type) {
            try {
                AppConfig config = AppConfig.load(context);
                connection.addRequestProperty("Proxy-Authorization", config.getCredentials());
                connection.addRequestProperty("X-Installation-Identifier", config.getInstallationId());
            } catch (IOException e) {
                timber.log.Timber.e(e, "Failed to add proxy authorization");
            }
        }

        // hasCredential may load the realm from storage. Without a credential, no Authorization
        // header is added at all.
        if (handlesAuth() && CredentialManager.getInstance(context).hasCredential(getRealm())) {
            connection.addRequestProperty("Authorization", CredentialManager.getInstance(context).buildAuthHeader(getRealm()));
        }

        if (headers != null) {
            Iterator<String> i = headers.keys();
            while (i.hasNext()) {
                String key = i.next();
                try {
                    connection.addRequestProperty(key, BindingResolver.resolveTextSource(context, headers.getString(key), credentialStore));
                } catch (JSONException e) {
                    timber.log.Timber.e(e, "Failed to add header");
                }
            }
        }
    }

    public void fillHeaders(Context context, Request.Builder requestBuilder) {
        if (Type.TALTETRO_DATA_OBJECT == type) {
            try {
                AppConfig config = AppConfig.load(context);
                // header() replaces any existing value for the proxy headers, while Authorization
                // and configured headers use addHeader, which appends.
                requestBuilder.header("Proxy-Authorization", config.getCredentials());
                requestBuilder.header("X-Installation-Identifier", config.getInstallationId());
            } catch (IOException e) {
                timber.log.Timber.e(e, "Failed to add proxy authorization");
            }
        }

        if (handlesAuth() && CredentialManager.getInstance(context).hasCredential(getRealm())) {
            requestBuilder.addHeader("Authorization", CredentialManager.getInstance(context).buildAuthHeader(getRealm()));
        }

        if (headers != null) {
            Iterator<String> i = headers.keys();
            while (i.hasNext()) {
                String key = i.next();
                try {
                    String value = BindingResolver.resolveTextSource(context, headers.getString(key), credentialStore);
                    // Headers whose value resolves to null are skipped in this builder path.
                    if (value != null) requestBuilder.addHeader(key, value);
                } catch (JSONException e) {
                    timber.log.Timber.e(e, "Failed to add header");
                }
            }
        }

    }

}
