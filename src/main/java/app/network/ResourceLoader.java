/*
 * Loads a backend resource as a string through TaltetroRequests and passes the outcome to every
 * registered listener. load records the caller's request id, then starts the request with the
 * configured backend and cache settings. The BackendReceiver callbacks map the result to one
 * listener method: 2xx goes to onSuccess, 401 to onUnauthorized, other codes to onError, and
 * errors reported through onError to onFailure.
 */
package app.network;

import android.content.Context;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import taltetro.backend.BackendReceiver;
import taltetro.backend.TaltetroRequests;

public final class ResourceLoader extends BackendReceiver {

    public interface Listener {
        void onSuccess(String response, int requestId);

        void onFailure(String message, int requestId);

        void onUnauthorized(int requestId);

        void onError(String message, int requestId);
    }

    /**
     * Copy-on-write, so a listener can add or remove listeners during a callback; iteration runs
     * over a snapshot and doesn't fail.
     */
    private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    private JSONObject cacheConfig;
    private final Context context;
    /**
     * Only one id is kept: callbacks report the id of the latest load call, or -1 before any.
     */
    private int pendingId = -1;
    private final String backend;

    public ResourceLoader(Context context, JSONObject configuration, Listener listener) {
        super();
        this.context = context;
        // Null when the configuration has no cache object; the backend falls back to "default".
        this.cacheConfig = configuration.optJSONObject("cache");
        this.backend = configuration.optString("backend", "default");
        this.listeners.add(listener);
    }

    @Override
    public void onError(String errorMessage) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((Listener)it.next()).onFailure(errorMessage, this.pendingId);
        }
    }

    @Override
    public void onSuccess(int statusCode, String responseData) {
        // The range is half-open, so 200 through 299 count as success.
        if (200 <= statusCode && statusCode < 300) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((Listener)it.next()).onSuccess(responseData, this.pendingId);
            }
        } else if (statusCode == 401) {
            Iterator it2 = this.listeners.iterator();
            while (it2.hasNext()) {
                ((Listener)it2.next()).onUnauthorized(this.pendingId);
            }
        } else {
            // Example: a 404 reaches listeners as onError("Unexpected response(404)", id).
            Iterator it3 = this.listeners.iterator();
            while (it3.hasNext()) {
                ((Listener)it3.next()).onError("Unexpected response(" + statusCode + ")", this.pendingId);
            }
        }
    }

    public final void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public final void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    public final void load(String path, int requestId) {
        this.pendingId = requestId;
        TaltetroRequests.getWithCacheConfig(this.context, path, getAction(), this.backend, ResponseType.STRING, this.cacheConfig);
    }
}
