/*
 * Holds the shared request plumbing for backends. It completes backend tables with data-object
 * URLs and defaults, builds OkHttp GET and POST requests and query strings, and starts
 * BackendService with intents that describe a request. It also turns a processed response into the
 * result intent that a BackendReceiver decodes. execute() runs the request, falls back to a cached
 * body when the response is unsuccessful and an entry exists, and writes successful responses to
 * the cache store when the cache directives allow it; an error extra in the result sends the
 * receiver to onError.
 */
package taltetro.backend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Scanner;

import app.core.AppConfig;
import app.core.IoUtils;
import app.core.ProcessorFactory;

import app.network.ResponseType;

import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import se.lanteno.taltetro.backend.BackendService;

public abstract class TaltetroRequests {
    /**
     * Every POST body is sent with this JSON content type, whatever string the caller passes.
     */
    private final static MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    /**
     * Injects a default backend in backends if necessary
     * @param context Application Context
     * @param backends JSONObject
     * @return The backends object
     */
    public static JSONObject addDefaultBackends(Context context, JSONObject backends) {
        try {
            // One default entry object is built, and when both keys are missing the same instance
            // is stored under "default" and "dataobjects", so a later change to one shows in the
            // other.
            JSONObject defaultBackend = new JSONObject();
            defaultBackend.put("type", "dynappdataobject");
            AppConfig appConfig = AppConfig.load(context);
            defaultBackend.put("url", appConfig.getDataObjectUrl(""));

            if(backends == null) {
                backends = new JSONObject();
            }

            if(!backends.has("default")) {
                backends.put("default", defaultBackend);
                Logger.debug("Adding data objects as default backend");
            } else {
                // An existing default that is a JSON object but lacks a url gets the data-object
                // URL; a default that is not an object is left as configured.
                JSONObject temporaryBackend = backends.optJSONObject("default");
                if (temporaryBackend != null && !temporaryBackend.has("url")) {
                    temporaryBackend.put("url", appConfig.getDataObjectUrl(""));
                    backends.put("default", temporaryBackend);
                }
            }
            if(!backends.has("dataobjects")) {
                backends.put("dataobjects", defaultBackend);
                Logger.debug("Adding default data objects backenddataobjects backend");
            }
            return backends;
        } catch (JSONException e) {
            // Config and JSON failures are rethrown unchecked, so loading the registry fails
            // instead of continuing without a default backend.
            throw new RuntimeException("Could not create default backend", e);
        } catch (IOException e) {
            throw new RuntimeException("Could not resolve default backend from config", e);
        }
    }

    /**
     * Injects the dynappdataobject url into the backends object if the type is set and url isn't.
     * @param context Application context
     * @param backends The backends configuration
     * @return The updated backends object.
     */
    public static JSONObject addDataObjectUrls(Context context, JSONObject backends) {
        // Null passes through unchanged; addDefaultBackends is what creates a table when there is
        // none.
        if(backends == null)  {
            return null;
        }
        Iterator<String> keys = backends.keys();
        try {
            AppConfig appConfig = AppConfig.load(context);
            while(keys.hasNext()) {
                String key = keys.next();
                JSONObject backend = backends.optJSONObject(key);
                if(backend != null) {
                    try {
                        // Only entries of type dynappdataobject without their own url are filled;
                        // entries that have a url, entries of other types and non-object values
                        // are left alone.
                        if (!backend.has("url") && "dynappdataobject".equals(backend.optString("type"))) {
                            backend.put("url", appConfig.getDataObjectUrl(""));
                        }
                        backends.put(key, backend);
                    } catch(JSONException e) {
                        Logger.error(e, "Could not add backend");
                    }
                }
            }
        } catch (IOException e) {
            // If the app config cannot be loaded, no URLs are filled in and the table is returned
            // as it came.
            Logger.error(e, "Failed to read configuration");
        }
        return backends;
    }

    /**
     * Append query to path
     * @param path The path
     * @param queryParams The query parameters
     * @return new url
     */
    public static String appendQuery(String path, JSONObject queryParams) {
        // The separator depends on whether the path already has a query. Example: "/items?page=2"
        // with {"q": "a b"} gives "/items?page=2&q=a+b", and "/items" with an empty object gives
        // "/items?". queryParams must not be null.
        return path + buildQueryString(queryParams, path.contains("?"));
    }

    /**
     * Build query string from JSONObject
     * @param query The query parameters
     * @param extendQuery Whether the path already has a query
     * @return The query string
     */
    private static String buildQueryString(JSONObject query, boolean extendQuery) {
        boolean extended = extendQuery;
        StringBuilder builder = new StringBuilder();
        builder.append(extended ? "&" : "?");
        Iterator<String> keys = query.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            String value;
            try {
                builder.append(URLEncoder.encode(key, "UTF-8"));
                builder.append("=");
                // optString turns non-string values into their text form, so {"n": 3} yields n=3.
                value = query.optString(key);
                builder.append(URLEncoder.encode(value, "UTF-8"));

                if (keys.hasNext()) {
                    builder.append("&");
                }
            } catch (UnsupportedEncodingException e) {
                Logger.warning("Failed to url encode %s", key);
            }
        }

        return builder.toString();
    }

    /**
     * Create a GET Request
     * @param path The url
     * @return new GET request
     */
    public static Request getRequest(String path) {
        return new Request.Builder().url(path).build();
    }

    /**
     * Create a POST Request
     * @param path The url
     * @param data The JSON body
     * @return new POST request
     */
    public static Request postRequest(String path, String data) {
        return new Request.Builder()
                .post(RequestBody.create(data, JSON_MEDIA_TYPE))
                .url(path)
                .build();
    }

    /**
     * RAW stores the bytes of the stream, and every other type stores the whole stream as one
     * string, since "\\A" as the delimiter makes next() return everything. An empty stream throws
     * NoSuchElementException in the string case, which leaves the result extra unset.
     */
    private static void putResult(ResponseType returnType, InputStream inputStream, Intent resultData) throws IOException {
        try {
            switch (returnType) {
                case RAW:
                    resultData.putExtra("se.lanteno.taltetro-result", IoUtils.readBytes(inputStream));
                    break;
                case STRING:
                default:
                    resultData.putExtra("se.lanteno.taltetro-result", new Scanner(inputStream).useDelimiter("\\A").next());
                    break;
            }
        } catch (NoSuchElementException e) {
            // We had an empty response and scanner fails if inputStream is empty
        }
    }

    /**
     * Starts a GET request through the backend service
     * @param path The path to get
     * @param sendTo The action to receive broadcast
     * @param backend Which backend to use
     */
    public static void get(Context context, String path, String sendTo, String backend, ResponseType returnType) {
        startBackendService(context, "se.lanteno.taltetro-get", path, null, sendTo, backend, returnType, null);
    }

    public static void getWithCacheConfig(Context context, String path, String sendTo, String backend, ResponseType returnType, JSONObject cacheConfig) {
        // The cache config travels as its JSON string so that it fits in an intent extra.
        startBackendService(context, "se.lanteno.taltetro-get", path, null, sendTo, backend, returnType, cacheConfig != null ? cacheConfig.toString() : null);
    }

    public static Intent getCachedResult(Context context, String path, String action, ResponseType returnType) {
        Intent resultData = new Intent(action);
        // A cached hit reports 200 whatever status the response had when it was stored.
        resultData.putExtra("se.lanteno.taltetro-status_code", HttpURLConnection.HTTP_OK);
        InputStream inputStream = null;
        try {
            inputStream = CacheStoreProvider.getCacheStore(context).read(context, path);
            putResult(returnType, inputStream, resultData);
            if (ResponseType.RAW == returnType) {
                // RAW callers get an empty array instead of a missing extra; STRING callers with
                // an empty cached entry still get no result extra, so onSuccess sees null.
                byte[] result = resultData.getByteArrayExtra("se.lanteno.taltetro-result");
                if (result == null) {
                    resultData.putExtra("se.lanteno.taltetro-result", new byte[0]);
                }
            }
        } catch (IOException e) {
            Logger.error(e, "Could not get cached result");

            // On a read failure the result is emptied for the return type and the status stays
            // 200, so the receiver still goes to onSuccess.
            if (ResponseType.RAW == returnType) {
                resultData.putExtra("se.lanteno.taltetro-result", new byte[0]);
            } else {
                resultData.putExtra("se.lanteno.taltetro-result", "");
            }
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return resultData;
    }

    public static Intent executeSafely(Context context, OkHttpClient networkClient, ProcessorFactory requestProcessorFactory, String action, Request request, ResponseType returnType, JSONObject cacheConfig, String cacheKey) {
        try {
            return execute(context, networkClient, requestProcessorFactory, action, request, returnType, cacheConfig, cacheKey);
        } catch (IOException e) {
            // An IOException becomes an intent that carries only the error message, which
            // BackendReceiver routes to onError.
            Intent result = new Intent(action);
            result.putExtra("se.lanteno.taltetro-error", e.getMessage());
            Logger.error(e, "Failed to complete operation");
            return result;
        }
    }

    private static Intent execute(Context context, OkHttpClient networkClient, ProcessorFactory requestProcessorFactory, String action, Request request, ResponseType returnType, JSONObject cacheConfig, String cacheKey) throws IOException {
        Intent resultData = new Intent(action);
        Response processedResponse = requestProcessorFactory.createProcessor(networkClient, request);
        ResponseBody responseBody = processedResponse.body();
        InputStream inputStream = null;
        try {
            // When isSuccessful() is false, a cached entry under cacheKey replaces the whole response.
            if (!processedResponse.isSuccessful()) {
                // If there is a cached result that we can use, then use that instead
                if (CacheStoreProvider.getCacheStore(context).exists(context, cacheKey)) {
                    // The unread body is closed before the cached entry replaces the response.
                    if (responseBody != null) {
                        responseBody.close();
                    }
                    return getCachedResult(context, cacheKey, action, returnType);

                    // If there are no cached result that we can use, then add the error message to the result
                } else {
                    // The status code and body are still added below, but BackendReceiver checks
                    // the error extra first, so the receiver gets onError with the response
                    // message.
                    resultData.putExtra("se.lanteno.taltetro-error", processedResponse.message());
                }
            }

            resultData.putExtra("se.lanteno.taltetro-status_code", processedResponse.code());
            if (responseBody != null) {
                inputStream = responseBody.byteStream();
                putResult(returnType, inputStream, resultData);
            }

            // Config values override the response headers, which lets a request cache a response
            // that sent no cache-control header.
            CacheControlParser.CacheDirectives cacheDir = CacheControlParser.parseCacheControl(processedResponse.headers(), cacheConfig);
            // Only responses where isSuccessful() is true and some directive is positive are cached.
            if (processedResponse.isSuccessful() && cacheDir.hasAny()) {
                cacheResult(context, cacheDir, resultData, returnType, cacheKey);
            }

            // A RAW response with no body still delivers an empty array.
            if (ResponseType.RAW == returnType) {
                byte[] result = resultData.getByteArrayExtra("se.lanteno.taltetro-result");
                if (result == null) {
                    resultData.putExtra("se.lanteno.taltetro-result", new byte[0]);
                }
            }

        } finally {
            // Closing the stream here covers both a normal read and any exception thrown after the
            // stream was opened.
            IoUtils.closeQuietly(inputStream);
        }
        return resultData;
    }

    /**
     * Starts a POST request through the backend service
     * @param path The path to send
     * @param action The action to receive broadcast
     * @param backend Which backend to use
     */
    public static void post(Context context, String path, JSONObject content, String action, String backend, ResponseType responseType) {
        startBackendService(context, "se.lanteno.taltetro-post", path, content, action, backend, responseType, null);
    }

    private static void cacheResult(Context context, CacheControlParser.CacheDirectives cacheDir, Intent resultData, ResponseType returnType, String cacheKey) {
        // A missing or empty key disables caching even when directives are present.
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }

        byte[] data = new byte[0];
        // The bytes written are the ones just placed in the intent, so a later cached hit replays
        // what this response delivered; a missing result is stored as an empty entry.
        if (ResponseType.STRING == returnType) {
            String result = resultData.getStringExtra("se.lanteno.taltetro-result");
            if (result != null) {
                data = result.getBytes();
            }

        } else if (ResponseType.RAW == returnType) {
            byte[] result = resultData.getByteArrayExtra("se.lanteno.taltetro-result");
            if (result != null) {
                data = result;
            }
        }

        // The three lifetimes are passed in milliseconds, as CacheControlParser produces them.
        CacheStoreProvider.getCacheStore(context).write(context, cacheKey, new ByteArrayInputStream(data), cacheDir.getMaxAge(), cacheDir.getStaleIfError(), cacheDir.getStaleWhileRevalidate());
    }

    private static void startBackendService(Context context, String action,
                                    String path, JSONObject body, String sendTo, String backend, ResponseType returnTypeLocal, String cacheConfig) {
        // Each request is a service intent: the action selects GET or POST, the tag names the
        // broadcast action for the reply, and the body goes as JSON text.
        Intent serviceIntent = new Intent(context, BackendService.class);
        serviceIntent.setAction(action);
        serviceIntent.putExtra("se.lanteno.taltetro-path", path);
        if (body != null) {
            serviceIntent.putExtra("se.lanteno.taltetro-body", body.toString());
        }
        serviceIntent.putExtra("se.lanteno.taltetro-path", path);
        serviceIntent.putExtra("se.lanteno.taltetro-tag", sendTo);
        serviceIntent.putExtra("se.lanteno.taltetro-backend", backend);
        if (returnTypeLocal != null) {
            // The return type goes under the plain key "returnType", and no extra is set when it
            // is null.
            serviceIntent.putExtra("returnType", returnTypeLocal);
        }
        if (cacheConfig != null) {
            serviceIntent.putExtra("se.lanteno.taltetro-cacheConfig", cacheConfig);
        }
        context.startService(serviceIntent);
    }
}
