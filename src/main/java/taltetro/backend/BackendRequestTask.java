/*
 * Loads backend responses off the UI thread, answering from a response cache when it can and from
 * the network otherwise. The outer abstract task turns one request into result Intents and
 * broadcasts them through LocalBroadcastManager on the task's action string. Subclasses only build
 * the base Request in fetchResponse. The nested ServiceRequest is driven by a JSON request
 * descriptor: onPreExecute checks the cache and may answer at once, doInBackground fetches and may
 * cache the body, and handleResult on the UI thread either runs a configured response action or
 * posts event-bus events named after the descriptor's "requestid". Both name cache files by
 * hashing a path string and appending ".cachefile".
 */
package taltetro.backend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.ActivityUtils;
import app.core.OkHttpProvider;
import app.core.ProcessorFactory;
import app.network.RequestConfig;
import app.network.ResponseType;
import app.util.StringUtils;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import se.lanteno.taltetro.sync.SyncService;

import android.text.TextUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import app.core.AppConfig;
import app.core.IoUtils;
import app.core.LocalizationManager;
import app.core.ScreenMode;
import app.core.StringIds;
import app.dialog.ProgressDialogManager;
import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;
import app.network.CredentialManager;
import app.network.LoginDialog;
import app.util.ViewUtils;
import taltetro.binding.BindingResolver;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.TaltetroApplication;
import app.logging.Logger;
import app.content.ArrayContentSource;
import app.content.Content;
import app.content.ContentList;
import app.content.JsonContent;
import okhttp3.internal.cache.CacheStrategy;

/**
 * Parameters are relative URL parts. Progress values are cached Intents published early, and the
 * result is the Intent delivered when the task ends.
 */
public abstract class BackendRequestTask extends AsyncTask<String, Intent, Intent> {
    private final OkHttpClient httpClient;
    private final JSONObject requestConfig;
    private final String baseKey;

    private final ProcessorFactory settings;
    private final RequestConfig backend;
    private final String action;
    private final ResponseType responseType;
    private final Context appContext;
    private final LocalBroadcastManager localBroadcaster;
    /**
     * Set only when a stale cached Intent has been published as progress; deliver then drops the
     * later network result so the receiver is not answered twice. A fresh cache hit returns
     * without setting it, so that result is still delivered.
     */
    private boolean servedFromCache = false;

    /**
     * @param backend      the backend to load relative urls from
     * @param baseKey      base relative url to fetch from the backend, function could extend this to create the full
     *                     relative path
     */
    public BackendRequestTask(Context context, ProcessorFactory settings, RequestConfig backend, String baseKey, String action,
                              ResponseType responseType) {
        // Only the application context is kept. The broadcaster and HTTP client are looked up once
        // here and reused by this task's request.
        appContext = context.getApplicationContext();
        localBroadcaster = LocalBroadcastManager.getInstance(context);
        this.backend = backend;
        this.baseKey = baseKey;
        this.settings = settings;
        this.action = action;
        this.responseType = responseType;
        // This constructor leaves requestConfig null, and it is passed as null to
        // TaltetroRequests.executeSafely.
        this.requestConfig = null;
        httpClient = OkHttpProvider.getClient(context);
    }

    public BackendRequestTask(Context context, ProcessorFactory settings, RequestConfig backend, String baseKey, String action,
                              ResponseType responseType, JSONObject requestConfig) {
        appContext = context.getApplicationContext();
        localBroadcaster = LocalBroadcastManager.getInstance(context);
        this.backend = backend;
        this.baseKey = baseKey;
        this.settings = settings;
        this.action = action;
        this.responseType = responseType;
        this.requestConfig = requestConfig;
        httpClient = OkHttpProvider.getClient(context);
    }

    private String cacheFileName(String relativeUrlPart) {
        // The cache key is baseKey followed by the relative part, or baseKey alone when that part
        // is null. For baseKey "news" and part "/1" the file name is the hash code of "news/1"
        // followed by ".cachefile".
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
        // Only the first parameter is used. With no parameters the relative part is null and the
        // cache key is baseKey alone.
        String cacheFile = cacheFileName(relativeUrl);
        Intent successMsg;
        // Deliver the cached response if the response is FRESH
        if (CacheStoreProvider.getCacheStore(appContext).isFresh(appContext, cacheFile)) {
            // A fresh entry answers the request fully: the cached Intent becomes the task result
            // and no network call is made.
            successMsg = TaltetroRequests.getCachedResult(appContext, cacheFile, action, responseType);
            logIntent(successMsg);
            return successMsg;
        } else if (CacheStoreProvider.getCacheStore(appContext).isStale(appContext, cacheFile)) {
            // We are stale so we publish a cached response
            servedFromCache = true;
            // A stale entry goes out at once through publishProgress, which reaches
            // onProgressUpdate on the UI thread. The network request below still runs.
            successMsg = TaltetroRequests.getCachedResult(appContext, cacheFile, action, responseType);
            logIntent(successMsg);
            publishProgress(successMsg);
        }

        // do normal request
        Request.Builder requestBuilder = fetchResponse(backend.resolveUrl(appContext, baseKey), relativeUrl).newBuilder();
        // The subclass's base request is copied into a builder so the sync service headers and
        // then the backend's own headers can be added before it is built.
        SyncService.addHeaders(requestBuilder);
        backend.fillHeaders(appContext, requestBuilder);

        Request request = requestBuilder.build();
        logRequest(request);
        // executeSafely performs the call and returns the result Intent. It receives the cache
        // file name along with the request, response type and requestConfig.
        successMsg = TaltetroRequests.executeSafely(appContext, httpClient, settings, action, request, responseType, requestConfig, cacheFile);
        logIntent(successMsg);
        return successMsg;
    }

    /**
     * Runs on the background thread. The parameters are the relative URL parts handed to execute.
     */
    @Override
    protected Intent doInBackground(String... params) {
        return loadResponse(params);
    }

    private void logRequest(Request request) {
        // Log
        if (ActivityUtils.isDebuggable(appContext)) {
            // Requests are logged only in debuggable builds.
            timber.log.Timber.d(request.method() + " " + request.url());
            timber.log.Timber.d("Headers:");
            for (int i = 0; i < request.headers().size(); i++) {
                timber.log.Timber.d(request.headers().name(i) + " " + request.headers().value(i));
            }
        }
    }

    private void logIntent(Intent successMsg) {
        if (ActivityUtils.isDebuggable(appContext)) {
            // The status code extra defaults to 0 when the Intent carries none.
            timber.log.Timber.d("Response (" + successMsg.getIntExtra("se.lanteno.taltetro-status_code", 0) + ")");
            if (successMsg.hasExtra("se.lanteno.taltetro-error")) {
                timber.log.Timber.e("Error:\n%s", successMsg.getStringExtra("se.lanteno.taltetro-error"));
            } else if (responseType == ResponseType.STRING) {
                timber.log.Timber.d("Body:\n%s", successMsg.getStringExtra("se.lanteno.taltetro-result"));
            } else {
                // Non-string results are byte arrays, so only their formatted size is logged, not
                // their content.
                timber.log.Timber.d("Body: %s", StringUtils.formatFileSize(successMsg.getByteArrayExtra("se.lanteno.taltetro-result").length));
            }
        }
    }

    /**
     * Subclasses build the base request. loadResponse then calls newBuilder() on it and adds headers before
     * sending.
     */
    protected abstract Request fetchResponse(String resolvedBaseUrl, String relativeUrlPart);

    /**
     * A timeout of the request
     */
    public void sendTimeout() {
        // Builds a 408 result on the task's own action, so ResponseReceiver calls onSuccess(408,
        // null). It goes through deliver, so it is dropped when a stale cached result was already
        // published.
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
            this.localBroadcaster.sendBroadcast(resultMsg);
        }
    }

    protected void publish(Intent... resultMsg) {
        // Unlike deliver, publish ignores servedFromCache. Only the first Intent is broadcast, and
        // a null one is skipped.
        if (resultMsg.length > 0) {
            Intent msg = resultMsg[0];
            if (msg != null) {
                this.localBroadcaster.sendBroadcast(msg);
            }
        }
    }

    @Override
    protected void onPostExecute(Intent msg) {
        // Runs on the UI thread with doInBackground's result.
        deliver(msg);
    }

    @Override
    protected void onProgressUpdate(Intent... values) {
        // Progress Intents, which are the stale cache answers from loadResponse, are broadcast
        // straight away.
        publish(values);
    }

    /**
     * Runs a backend request described by a JSON request configuration ("path", "cache",
     * "responseaction", "requestid", "waitmessage", ...) and answers it with events and response
     * actions.
     */
    public static class ServiceRequest extends AsyncTask<Void, Void, String> {
        protected final Context context;
        private final JSONObject request;

        private final String query;
        /**
         * Set in onPreExecute after a fresh entry was served. performRequest then skips the
         * network, and handleResult ignores the result.
         */
        protected boolean cacheHit;
        /**
         * Set after a stale entry was served. The network request still runs and may rewrite the
         * cache, but handleResult ignores its result.
         */
        protected boolean staleCacheHit;
        protected String cacheFileName;
        private final String cacheKey;
        private final String requestId;

        private final OkHttpClient connectivity;

        private final RequestConfig responseActions;

        /**
         * A random value for each request. It pairs showWaitDialog with hideWaitDialog so only
         * this request's progress dialog is dismissed.
         */
        private final String requestTag;

        private final ScreenMode displayMode;

        /**
         * Holds the IOException from performRequest. handleResult then posts an error event with
         * its message instead of a response event.
         */
        private IOException lastError;
        /**
         * Stays 0 when no response arrived, and findResponseAction treats that as offline when the
         * device has no connection. handleTimeout sets it to 408.
         */
        private int statusCode = 0;

        public ServiceRequest(Context context, RequestConfig responseActions, JSONObject request, String cacheKey, String query, ScreenMode displayMode) {
            this.context = context.getApplicationContext();
            this.responseActions = responseActions;
            this.displayMode = displayMode;
            this.request = request;

            this.query = query;
            this.cacheKey = cacheKey;
            // Without "requestid", event names use "0", as in "event:backend/0/status".
            this.requestId = request.optString("requestid", "0");

            String path = getRequest().optString("path");
            if (query != null) {
                path += query;
            }
            // The query is appended before hashing, so the same path with another query maps to
            // another file. A null query leaves the path alone.
            cacheFileName = Integer.toString(path.hashCode()) + ".cachefile";

            this.requestTag = UUID.randomUUID().toString();

            this.connectivity = OkHttpProvider.getClient(context);
        }

        private void cacheResponse(Headers headers, String responseBody) {
            // Directives come from the response headers together with the descriptor's "cache"
            // object. Nothing is written when none of them is present.
            CacheControlParser.CacheDirectives directives = CacheControlParser.parseCacheControl(headers, getRequest().optJSONObject("cache"));

            if (directives.hasAny()) {
                writeCache(
                    responseBody,
                    directives.getMaxAge(),
                    directives.getStaleIfError(),
                    directives.getStaleWhileRevalidate()
                );
            }
        }

        private String getCharsetName(ResponseBody body) {
            // Returns null when the body has no content type or the type names no charset;
            // performRequest then falls back to UTF-8.
            MediaType contentType = body.contentType();
            if (contentType != null) {
                Charset charset = contentType.charset();
                if (charset != null) {
                    return charset.name();
                }
            }
            return null;
        }

        private FragmentActivity findHostActivity() {
            // Returns null unless the context is a TaltetroApplication with an active host. Callers that
            // use the result must handle null.
            return context instanceof TaltetroApplication ? ((TaltetroApplication) context).getActiveFragmentHost() : null;
        }

        private boolean hasResponseActions() {
            // The mere presence of this array switches handleResult from posting events to
            // dispatching actions.
            return request.optJSONArray("responseaction") != null;
        }

        private boolean showAuthDialog() {
            // Returns true only when the backend config handles authentication and a host activity
            // exists. Callers treat true as the end of result handling.
            FragmentActivity activity = getActivity();
            if (getResponseActions().handlesAuth() && activity != null) {
                LoginDialog loginDialog = LoginDialog.newInstance(CredentialManager.getInstance(activity), getResponseActions().getRealm());
                loginDialog.show(activity.getSupportFragmentManager(), "authdialog");
                return true;
            }
            return false;
        }

        private void sendResponseEvent(int statusCode, String body) {
            // An empty body is left out. A body that parses as a JSON object is nested as an
            // object and anything else as a string, so status 200 with body "[1]" gives
            // {"statuscode":200,"body":"[1]"}.
            JSONObject response = new JSONObject();
            try {
                response.put("statuscode", statusCode);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        response.put("body", new JSONObject(body));
                    } catch (JSONException je) {
                        response.put("body", body);
                    }
                }
                EventBusManager.Companion.postEvent(context, new Event(EventScope.SCENE, "event:backend/"+ requestId + "/response", response.toString(), true));
            } catch (JSONException e) {
                Logger.error(e, "Could not create response event");
            }
        }

        private void sendStatusEvent(String status) {
            // The callers pass "active", "cache", "success" or "error" as this request's status.
            EventBusManager.Companion.postEvent(context, new Event(EventScope.SCENE, "event:backend/"+ requestId + "/status", status, true));
        }

        /**
         * Builds the HTTP request for this descriptor.
         */
        protected Request createBackendRequest(String basePath, String query) {
            // RequestBodyBuilder chooses between GET, POST and multipart. The query is handed to
            // it as the body text.
            return RequestBodyBuilder.createRequest(context, this.request, basePath, query);
        }

        protected String performRequest(Void... params) {
            // A fresh cache hit already answered in onPreExecute, so no request is made. The
            // method returns null when the response has no body or the call throws IOException,
            // and "" when the body is empty.
            if (cacheHit) {
                return "";
            }

            String body = "";
            // cacheKey is resolved to a URL by the backend config. The built request is copied so
            // the sync service headers and then the backend headers can be added.
            Request.Builder builder = createBackendRequest(responseActions.resolveUrl(context, this.cacheKey), this.query)
                    .newBuilder();
            SyncService.addHeaders(builder);
            responseActions.fillHeaders(context, builder);
            Request httpRequest = builder.build();

            InputStream is = null;
            try {
                // The request runs through the processor created from the app configuration.
                // statusCode is recorded before the body is read.
                Response processedResponse = AppConfig.load(context).createProcessor().createProcessor(connectivity, httpRequest);
                statusCode = processedResponse.code();
                ResponseBody responseBody = processedResponse.body();

                if (responseBody == null) {
                    return null;
                }

                String charset = getCharsetName(responseBody);
                if (charset == null) {
                    charset = "UTF-8";
                }
                is = responseBody.byteStream();

                try {
                    // The "\\A" delimiter makes Scanner return the whole stream as one token. An
                    // empty stream throws NoSuchElementException, and body stays "".
                    body = new Scanner(is, charset).useDelimiter("\\A").next();
                } catch (NoSuchElementException nsee) {
                    // No response content, ignore.
                }

                // Only responses that OkHttp's cache strategy accepts for this request are passed
                // on. cacheResponse still skips them when no directive is found.
                if (CacheStrategy.Companion.isCacheable(processedResponse, httpRequest)) {
                    cacheResponse(processedResponse.headers(), body);
                }
            } catch (IOException e) {
                lastError = e;
                Logger.error(e, "Could not complete request");
                return null;
            } finally {
                // The stream is closed after a successful read and after an IOException alike.
                IoUtils.closeQuietly(is);
            }
            return body;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on the background thread; the result reaches handleResult through
            // onPostExecute.
            return performRequest(params);
        }

        protected RequestConfig getResponseActions() {
            return responseActions;
        }

        public JSONObject getRequest() {
            return request;
        }

        public FragmentActivity getActivity() {
            // May return null; see findHostActivity.
            return findHostActivity();
        }

        protected JSONObject findResponseAction(int statusCode) throws JSONException {
            // Throws JSONException when the descriptor has no "responseaction" array, so callers
            // check hasResponseActions first. The order is: first entry whose range covers the
            // status, then the offline dialog for status 0 without a connection, then the backend
            // config's action, then the last entry marked "default". The result may be null.
            JSONArray actions = this.request.getJSONArray("responseaction");
            JSONObject defaultAction = null;
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                int minStatus =  action.optInt("minstatuscode", 0);
                // A missing maximum equals the minimum, and a missing minimum is 0. So
                // {"minstatuscode":200,"maxstatuscode":299} matches 204, {"minstatuscode":404}
                // matches only 404, and an entry with neither matches only status 0.
                int matchStatus = action.optInt("maxstatuscode", minStatus);

                if (statusCode >= minStatus && statusCode <= matchStatus) {
                    return action;
                } else if (action.optBoolean("default", false)) {
                    // A later default entry replaces an earlier one. It is used only if nothing
                    // below matches.
                    defaultAction = action;
                }
            }

            if (statusCode == 0 && !ActivityUtils.isConnected(this.context)) {
                // Builds a "show-dialog" action whose parameter is the localized offline message,
                // ahead of any backend-wide action.
                return (new JSONObject()).put("action", "show-dialog").put("parameter", LocalizationManager.getInstance().getString(StringIds.OFFLINE_MESSAGE));
            }

            JSONObject res = responseActions.findResponseAction(statusCode);
            if (res != null) {
                return res;
            }

            Logger.warn("No matching action for %d, using default", statusCode);
            return defaultAction;
        }

        protected Object parseBody(String body) {
            // Tries a JSON object first and then a JSON array. Anything else, including null,
            // yields null, and performAction then passes the raw body as the selection.
            Object content = null;
            if (body != null) {
                try {
                    content = new JsonContent(body);
                } catch (JSONException e) {
                    try {
                        content = new ArrayContentSource(new JSONArray(body));
                    } catch (JSONException ae) {
                        // Not a JSON response either.
                        // Do nothing and let content be null.
                    }
                }
            }
            return content;
        }

        public int getStatusCode() {
            return statusCode;
        }

        protected void performAction(JSONObject action, String body) {
            // removeView is read first so the finally block still closes or pops the view after a
            // failed action.
            boolean removeView = action.optBoolean("removecurrentview", false);
            FragmentActivity activity = findHostActivity();
            // Without a host activity nothing runs, not even the view removal.
            if (activity == null) {
                Logger.error("Could not get hold of activity to handle action");
                return;
            }
            try {
                Action parsedAction = null;

                // The type of the parsed body decides how the builder gets its content: as
                // Content, as a ContentList, or as the raw body in the selection.
                Object content = parseBody(body);

                if (content instanceof Content) {
                    parsedAction = new Action.ActionBuilder().fromJson(activity, action, (Content)content).build(activity);
                } else if (content instanceof ContentList) {
                    Action.ActionBuilder actionBuilder = new Action.ActionBuilder().fromJson(activity, action, null);
                    actionBuilder.setContentList((ContentList)content);
                    parsedAction = actionBuilder.build(activity);
                } else {
                    Action.ActionBuilder actionBuilder = new Action.ActionBuilder().fromJson(activity, action, null);
                    actionBuilder.setSelection(body);
                    parsedAction = actionBuilder.build(activity);
                }


                // An action the activity cannot handle is turned into an exception, so the same
                // catch as build failures logs it.
                if (parsedAction.canHandle(activity)) {
                    parsedAction.execute(activity);
                } else {
                    throw new Exception("Unsupported action: " + parsedAction);
                }
            } catch (Exception e) {
                Logger.error(e, "Failed to perform action");
            } finally {
                if (removeView) {
                    // On phones, or outside the detail pane, the whole activity finishes. On a
                    // tablet detail pane the back stack is popped; with an empty back stack a
                    // TaltetroActivity shows its default detail instead.
                    if (!ViewUtils.isTablet(activity) || displayMode != ScreenMode.DETAIL) {
                        activity.finish();
                    } else {
                        FragmentManager fm = activity.getSupportFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            fm.popBackStack();
                        } else {
                            if (activity instanceof TaltetroActivity) {
                                ((TaltetroActivity)activity).showDefaultDetail();
                            }
                        }
                    }
                }
            }
        }

        protected void hideWaitDialog() {
            ProgressDialogManager.getInstance().dismissProgress(findHostActivity(), requestTag);
        }

        public void handleTimeout() {
            // Reports a timeout through the normal result path with status 408 and an empty JSON
            // object as the body. It has no effect once a cached entry has been served.
            statusCode = 408;
            handleResult("{}");
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Runs on the UI thread before doInBackground. A fresh entry is tried first, then a stale
         * one. Only when the entry is neither fresh nor stale does the request show the wait
         * dialog (if response actions exist) or post "active". If serving an entry fails, neither
         * flag is set: the network result is handled normally, but no dialog or "active" status
         * was produced.
         */
        @Override
        protected void onPreExecute() {
            if (CacheStoreProvider.getCacheStore(context).isFresh(context, cacheFileName)) {
                if (tryServeCache()) {
                    cacheHit = true;
                    // Without response actions, tryServeCache has already posted the cached body
                    // as a 200 response event, and this status marks where it came from.
                    if (!hasResponseActions()) {
                        sendStatusEvent("cache");
                    }
                }
            } else if (CacheStoreProvider.getCacheStore(context).isStale(context, cacheFileName)) {
                if (tryServeCache()) {
                    staleCacheHit = true;
                    if (!hasResponseActions()) {
                        sendStatusEvent("cache");
                    }
                }
            } else if (hasResponseActions()) {
                showWaitDialog();
            } else {
                sendStatusEvent("active");
            }
        }

        protected void handleResult(String body) {
            // A served cache entry has already answered this request, so the network result is
            // dropped.
            if (cacheHit || staleCacheHit) {
                return;
            }
            if (hasResponseActions()) {
                // Only close the progress dialog if the manifest has a responseaction.
                hideWaitDialog();
                // On any non-2xx status, an existing cache entry is run through the 200 action
                // instead. A missing entry, or one with no 200 action, continues to the normal
                // handling.
                if (!(statusCode >= 200 && statusCode < 300) && CacheStoreProvider.getCacheStore(context).exists(context, cacheFileName) && tryServeCache()) {
                    // Was not successful, but could fall back to stale cache entry.
                    return;
                }
                // Manually handle basic authentication if the response has a specified action
                if (statusCode == 401 && showAuthDialog()) {
                    return;
                }
                try {
                    // A null action means no matching entry, offline case, backend-config action
                    // or default entry applied.
                    JSONObject action = findResponseAction(getStatusCode());
                    if (action == null) {
                        Logger.error("No default action");
                        return;
                    }
                    performAction(action, body);
                } catch (JSONException e) {
                    Logger.error(e, "Could not resolve an action from configuration");
                }
            } else {
                // Handle basic authentication if the response does not specify
                // an action for the 401 status.
                if (statusCode == 401) {
                    // When the auth dialog is shown, the response and error events go out and
                    // processing stops. Without auth handling, processing continues below.
                    if (showAuthDialog()) {
                        sendResponseEvent(statusCode, body);
                        sendStatusEvent("error");
                        return;
                    }
                }
                // The same fallback as with response actions, except that here the cached body was
                // posted as a 200 response event and the status names the cache as the source.
                if (!(statusCode >= 200 && statusCode < 300) && CacheStoreProvider.getCacheStore(context).exists(context, cacheFileName) && tryServeCache()) {
                    // Was not successful, but could fall back to stale cache entry.
                    sendStatusEvent("cache");
                    return;
                }
                // A transport failure posts an error event with the exception's message instead of
                // a response event, for example after a connection IOException with statusCode
                // still 0.
                if (lastError != null) {
                    EventBusManager.Companion.postEvent(context, new Event(EventScope.SCENE, "event:backend/"+ requestId + "/error", lastError.getLocalizedMessage(), true));
                    sendStatusEvent("error");
                } else {
                    sendResponseEvent(statusCode, body);
                    // Only 2xx counts as success. Other bodies still go out in the response event,
                    // but the status is "error".
                    if (statusCode >= 200 && statusCode < 300) {
                        sendStatusEvent("success");
                    } else {
                        sendStatusEvent("error");
                    }
                }
                try {
                    // After the events, a backend-wide action for the status is still run when one
                    // is configured.
                    JSONObject action = responseActions.findResponseAction(statusCode);
                    if (action != null) {
                        performAction(action, body);
                    }
                } catch (JSONException e) {
                    Logger.error("Could not read fallback responseaction");
                }
            }
        }

        protected void writeCache(String body, int maxAge, int staleIfError, int staleWhileRevalidate) {
            // An empty file name disables caching. The body is stored as bytes in the platform
            // default charset, together with the max-age, stale-if-error and
            // stale-while-revalidate values.
            if (!"".equals(this.cacheFileName)) {
                CacheStoreProvider.getCacheStore(context).write(context, this.cacheFileName, new ByteArrayInputStream(body.getBytes()), maxAge, staleIfError, staleWhileRevalidate);
            }
        }

        protected boolean tryServeCache() {
            // Returns true when the entry was read and handed on, either as a 200 response event
            // without response actions or to the action found for 200. A missing entry, no 200
            // action, or a read or JSON failure returns false. A failure inside performAction is
            // only logged there and still counts as served.
            InputStream is = CacheStoreProvider.getCacheStore(context).read(context, this.cacheFileName);
            if (is != null) {
                try {
                    byte[] buff = IoUtils.readBytes(is);
                    // Decoded with the platform default charset, the same one writeCache used to
                    // encode it.
                    String body = new String(buff);

                    if (!hasResponseActions()) {
                        sendResponseEvent(200, body);
                        return true;
                    }

                    try {
                        JSONObject action = findResponseAction(200);
                        if (action != null) {
                            performAction(action, body);
                            return true;
                        }
                    } catch (JSONException e) {
                        return false;
                    }
                } catch (IOException io) {
                    return false;
                } finally {
                    IoUtils.closeQuietly(is);
                }
            }
            return false;
        }

        protected void showWaitDialog() {
            FragmentActivity activity = findHostActivity();
            if (activity == null) {
                return;
            }
            // A missing "waitmessage" is resolved from an empty string. The dialog is keyed by
            // requestTag so hideWaitDialog removes exactly this one.
            String waitMessage = BindingResolver.resolveTextSource(activity, this.request.optString("waitmessage"), null);
            ProgressDialogManager.getInstance().showProgress(activity, requestTag, waitMessage);
        }
    }
}
