package taltetro.backend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.activity.ActivityUtils;
import app.core.OkHttpProvider;
import app.core.ProcessorFactory;
import app.network.RequestConfig;
import app.network.ResponseType;
import app.util.StringUtils;

import org.json.JSONObject;

import rf.x_2;
import rf.z_2;

import se.lanteno.taltetro.sync.SyncService;

/**
 * The progress type is Intent so that a stale cached copy can be published as progress while the
 * network result is still pending.
 */
public abstract class BackendRequestTask extends AsyncTask<String, Intent, Intent> {
    private final x_2 httpClient;
    private final JSONObject requestConfig;
    private final String baseKey;

    private final ProcessorFactory settings;
    private final RequestConfig backend;
    private final String action;
    private final ResponseType responseType;
    private final Context appContext;
    private final x1.a_2 localBroadcaster;
    /**
     * Set once a stale cached copy has been published; from then on deliver() drops the final
     * result and any timeout intent.
     */
    private boolean servedFromCache = false;

    /**
     * @param backend      the backend to load relative urls from
     * @param baseKey      base relative url to fetch from the backend, function could extend this to create the full
     *                     relative path
     */
    public BackendRequestTask(Context context, ProcessorFactory settings, RequestConfig backend, String baseKey, String action,
                              ResponseType responseType) {
        appContext = context.getApplicationContext();
        localBroadcaster = x1.a_2.b(context);
        this.backend = backend;
        this.baseKey = baseKey;
        this.settings = settings;
        this.action = action;
        this.responseType = responseType;
        // Without a requestConfig, null is passed on to executeSafely.
        this.requestConfig = null;
        httpClient = OkHttpProvider.getClient(context);
    }

    public BackendRequestTask(Context context, ProcessorFactory settings, RequestConfig backend, String baseKey, String action,
                              ResponseType responseType, JSONObject requestConfig) {
        appContext = context.getApplicationContext();
        localBroadcaster = x1.a_2.b(context);
        this.backend = backend;
        this.baseKey = baseKey;
        this.settings = settings;
        this.action = action;
        this.responseType = responseType;
        this.requestConfig = requestConfig;
        httpClient = OkHttpProvider.getClient(context);
    }

    /**
     * The cache name is the hash of baseKey plus the relative part. For example, baseKey "a" with
     * no part gives "97.cachefile". Different URLs with equal hash codes share one file.
     */
    private String cacheFileName(String relativeUrlPart) {
        String base = relativeUrlPart == null ? baseKey : baseKey + relativeUrlPart;
        return base.hashCode() + ".cachefile";
    }

    /**
     * Load a request into a response intent.
     *
     * @param relativeUrlPart relative url part for this request, no baseUrl is necessary
     */
    protected Intent loadResponse(String... relativeUrlPart) {
        // Execute and return Intent result
        String relativeUrl = relativeUrlPart != null && relativeUrlPart.length > 0 ? relativeUrlPart[0] : null;
        // Only the first relative part is used; a null or empty array means baseKey alone.
        String cacheFile = cacheFileName(relativeUrl);
        Intent successMsg;
        // Deliver the cached response if the response is FRESH
        if (CacheStoreProvider.getCacheStore(appContext).isFresh(appContext, cacheFile)) {
            // A fresh cached copy is returned directly, and no network request is made.
            successMsg = TaltetroRequests.getCachedResult(appContext, cacheFile, action, responseType);
            logIntent(successMsg);
            return successMsg;
        } else if (CacheStoreProvider.getCacheStore(appContext).isStale(appContext, cacheFile)) {
            // We are stale so we publish a cached response
            servedFromCache = true;
            // A stale cached copy is shown immediately, but the network request below still runs.
            successMsg = TaltetroRequests.getCachedResult(appContext, cacheFile, action, responseType);
            logIntent(successMsg);
            publishProgress(successMsg);
        }

        // do normal request
        z_2.a_2 requestBuilder = fetchResponse(backend.resolveUrl(appContext, baseKey), relativeUrl).h();
        // The sync headers go on first, and the backend's own headers are added after them.
        SyncService.addHeaders(requestBuilder);
        backend.fillHeaders(appContext, requestBuilder);

        z_2 request = requestBuilder.b();
        logRequest(request);
        // The same cache file name that was checked above is passed on, so this result is stored
        // under that name.
        successMsg = TaltetroRequests.executeSafely(appContext, httpClient, settings, action, request, responseType, requestConfig, cacheFile);
        logIntent(successMsg);
        return successMsg;
    }

    @Override
    protected Intent doInBackground(String... params) {
        // Only params[0] is used, as the relative URL part.
        return loadResponse(params);
    }

    private void logRequest(z_2 request) {
        // Log
        if (ActivityUtils.isDebugLoggingEnabled(appContext)) {
            // Requests are logged only when debug logging is enabled.
            yk.a_2.d(request.g() + " " + request.i());
            yk.a_2.d("Headers:");
            for (int i = 0; i < request.e().size(); i++) {
                yk.a_2.d(request.e().b(i) + " " + request.e().f(i));
            }
        }
    }

    private void logIntent(Intent successMsg) {
        if (ActivityUtils.isDebugLoggingEnabled(appContext)) {
            // If the status extra is missing, it is logged as 0.
            yk.a_2.d("Response (" + successMsg.getIntExtra("se.lanteno.taltetro-status_code", 0) + ")");
            if (successMsg.hasExtra("se.lanteno.taltetro-error")) {
                yk.a_2.f("Error:\n%s", successMsg.getStringExtra("se.lanteno.taltetro-error"));
            } else if (responseType == ResponseType.STRING) {
                yk.a_2.d("Body:\n%s", successMsg.getStringExtra("se.lanteno.taltetro-result"));
            } else {
                // Non-string bodies are logged by size only; this reads the result extra as a byte
                // array.
                yk.a_2.d("Body: %s", StringUtils.formatFileSize(successMsg.getByteArrayExtra("se.lanteno.taltetro-result").length));
            }
        }
    }

    /**
     * Subclasses build the base request. loadResponse then calls h() on it and adds headers before
     * sending.
     */
    protected abstract z_2 fetchResponse(String resolvedBaseUrl, String relativeUrlPart);

    /**
     * A timeout of the request
     */
    public void sendTimeout() {
        // The timeout intent carries only status 408 and no result. It goes through deliver(), so
        // it is suppressed after a stale copy was published.
        Intent failMsg = new Intent(action);
        failMsg.putExtra("se.lanteno.taltetro-status_code", 408);
        deliver(failMsg);
    }

    /**
     * Deliver the specified intent to the registered receiver.
     *
     * @param resultMsg Data to be sent to the registered #{@link ResponseReceiver#onSuccess(int, byte[])}.
     */
    protected void deliver(Intent resultMsg) {
        // If we sent a response to the UI we don't need to do anything
        // Otherwise we deliver this response to our receiver.
        if (resultMsg != null && !servedFromCache) {
            // A null result, or any result after a stale copy was published, is not sent.
            this.localBroadcaster.d(resultMsg);
        }
    }

    protected void publish(Intent... resultMsg) {
        if (resultMsg.length > 0) {
            Intent msg = resultMsg[0];
            if (msg != null) {
                // Unlike deliver(), this ignores servedFromCache, and only the first intent is
                // sent.
                this.localBroadcaster.d(msg);
            }
        }
    }

    @Override
    protected void onPostExecute(Intent msg) {
        // The final result goes through deliver(), which applies the servedFromCache rule.
        deliver(msg);
    }

    @Override
    protected void onProgressUpdate(Intent... values) {
        // Progress carries the stale cached copy published in loadResponse.
        publish(values);
    }
}
