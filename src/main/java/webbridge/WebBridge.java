/*
 * Exposes native features to JavaScript running in a WebView: bundled data items, backend data
 * object requests, action handling, text binding and a warning dialog. Most bridge methods answer
 * asynchronously by loading a javascript: URL that calls a callback expression supplied by the
 * page, passing either a quoted string literal or a boolean. Each backend request gets a receiver
 * that registers itself with the context, has its action string passed along with the request, and
 * unregisters after its first success or error. inject evaluates the bundled interface script in a
 * WebView, and actions are executed on the main thread.
 */
package webbridge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.core.IoUtils;
import app.core.ResourceAccess;
import app.core.StringIds;
import app.core.TextIds;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;
import app.network.ResponseType;
import taltetro.backend.BackendReceiver;
import taltetro.backend.TaltetroRequests;
import taltetro.backend.ResponseReceiver;
import taltetro.binding.BindingResolver;
import app.content.JsonContent;
import app.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBridge {

    private final WebView webView;

    private final Context context;


    public WebBridge(WebView webView) {
        this.webView = webView;
        // The context comes from the WebView and is used for resources, requests, receivers and
        // dialogs.
        this.context = webView.getContext();
    }

    private void runCallback(String callback, String content) {
        invokeCallback(callback, content);
    }

    private void runCallbackBool(String callback, boolean result) {
        invokeCallbackBool(callback, result);
    }

    /**
     * Runs the built action with the bridge's context; handleAction posts this to the main looper.
     */
    private void runOnMainThread(Action.ActionBuilder actionBuilder) {
        actionBuilder.execute(context);
    }

    /**
     * The callback string is inserted verbatim, so it must be a JavaScript expression that yields
     * a function: callback "onDone" with true produces javascript:var callback =
     * onDone;callback(true);.
     */
    private void invokeCallbackBool(String callback, boolean result) {
        if (webView != null) {
            String js = "javascript:var callback = " + callback + ";callback(" + result + ");";
            webView.loadUrl(js);
        }
    }

    /**
     * JSONObject.quote wraps the content in double quotes and escapes quotes, backslashes and
     * control characters, so content a"b reaches the page exactly as a"b. Null content arrives as
     * the string null, not as JavaScript null.
     */
    protected void invokeCallback(String callback, String content) {
        if (webView != null) {
            // content is passed as an escaped string literal
            String literal = content != null ? JSONObject.quote(content) : "'null'";
            String js = "javascript:var callback = " + callback + ";callback(" + literal + ");";

            webView.loadUrl(js);
        }
    }

    /**
     * webView.post runs the callback on the UI thread, because bridge methods are invoked off that
     * thread and WebView methods such as loadUrl belong on it.
     */
    protected void postCallback(String callback, String content) {
        webView.post(() -> {
            runCallback(callback, content);
        });
    }

    private void postCallbackBool(String callback, boolean result) {
        webView.post(() -> {
            runCallbackBool(callback, result);
        });
    }

    /**
     * Reads a data item fully and sends it as single-line Base64. Each outcome posts exactly one
     * callback: success, read failure, open failure, or "not found" when the item is unavailable.
     * The early returns keep the fallback from also firing.
     */
    @JavascriptInterface
    public void getDataItemAsBase64(final String key, final String callback, final String errorCallback) {
        ResourceAccess pool = new ResourceAccess(context);
        if (pool.isAvailable(key)) {
            try {
                InputStream is = pool.openStream(key);
                try {
                    String base64 = Base64.encodeToString(IoUtils.readBytes(is), Base64.NO_WRAP);
                    postCallback(callback, base64);
                    return;
                } catch (IOException e) {
                    Logger.error(e, "Could not read %s", key);
                    postCallback(errorCallback, "data-item "+key+" could not be read");
                    return;
                } finally {
                    // Closes the stream on both the success and the read-failure paths.
                    IoUtils.closeQuietly(is);
                }
            } catch (IOException e) {
                Logger.error(e, "Could not load %s", key);
                postCallback(errorCallback, "data-item "+key+" could not be loaded");
                return;
            }
        }
        // fallback error
        postCallback(errorCallback, "data-item "+key+" not found");
    }

    @JavascriptInterface
    public void canHandleAction(String action, String callback) {
        // The page receives the boolean that ActionRegistry.handleUrl returns.
        boolean result = ActionRegistry.getInstance().handleUrl(context, action);
        postCallbackBool(callback, result);
    }

    /**
     * Has the same outcomes as getDataItemAsBase64, except that a single readString call covers
     * both opening and reading, so either failure reports "could not be loaded".
     */
    @JavascriptInterface
    public void getDataItemAsString(String key, String callback, String errorCallback) {
        ResourceAccess pool = new ResourceAccess(context);
        if (pool.isAvailable(key)) {
            try {
                postCallback(callback, pool.readString(key));
                return;
            } catch (IOException e) {
                Logger.error(e, "Could not load %s", key);
                postCallback(errorCallback, "data-item "+key+" could not be loaded");
                return;
            }
        }
        // fallback error
        postCallback(errorCallback, "data-item "+key+" not found");
    }

    /**
     * asBase64 picks the receiver and the response type together: RAW responses are Base64-encoded
     * before they reach the callback, while STRING responses pass through unchanged. The receiver
     * is registered before the request is sent, and only its action string travels with the
     * request.
     */
    @JavascriptInterface
    public void getDataObject(String query, boolean asBase64, String callback, String errorCallback){
        final String action = asBase64 ?
                createBinaryRequest(callback, errorCallback).getAction() :
                createStringRequest(callback, errorCallback).getAction();

        TaltetroRequests.get(context, query, action, "dataobjects", asBase64 ? ResponseType.RAW : ResponseType.STRING);
    }

    @JavascriptInterface
    public void postDataObject(String query, String body, boolean asBase64, String callback, String errorCallback){
        try {
            // Parsing the body first means that invalid JSON creates no receiver and sends no
            // request.
            JSONObject bodyObject = new JSONObject(body);
            final String action = asBase64 ?
                    createBinaryRequest(callback, errorCallback).getAction() :
                    createStringRequest(callback, errorCallback).getAction();

            TaltetroRequests.post(context, query, bodyObject, action, "dataobjects", asBase64 ? ResponseType.RAW : ResponseType.STRING);
        } catch (JSONException e) {
            // Unlike in the data-item methods, the error callback is optional here.
            if (!TextUtils.isEmpty(errorCallback)) {
                postCallback(errorCallback, e.getMessage());
            }
            Logger.error(e, "Could not load body");
        }
    }

    protected ResponseReceiver createBinaryRequest(final String callback, final String errorCallback) {
        final ResponseReceiver receiver = new ResponseReceiver() {
            @Override
            public void onSuccess(int httpCode, byte[] dataBytes) {
                // The bytes become single-line Base64 so that they fit in a JavaScript string
                // literal.
                String content = Base64.encodeToString(dataBytes, Base64.NO_WRAP);
                invokeCallback(callback, content);
                unregister(context);
            }

            @Override
            public void onError(String errorMessage) {
                Logger.warn("Failed to perform request, error: %s", errorMessage);
                // errorCallback may be empty; in that case the error is only logged.
                if (!TextUtils.isEmpty(errorCallback)) {
                    invokeCallback(errorCallback, errorMessage);
                }
                unregister(context);
            }
        };
        receiver.register(context);
        return receiver;
    }

    @JavascriptInterface
    public void presentLegacyWarning(){
        // Bridge calls come on a background thread; the dialog is made and shown on the main one.
        new Handler(context.getMainLooper()).post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(StringIds.legacyWarningTitle));
            builder.setMessage(context.getString(StringIds.legacyWarningMessage));
            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> dismissDialog(dialogInterface, i));

            final Dialog dialog = builder.create();
            // The dialog is cancelable but not by touching outside it, so only Back or OK closes
            // it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        });
    }

    /**
     * Answers synchronously through the return value instead of a callback; invalid json returns
     * null to the page.
     */
    @JavascriptInterface
    public String resolve(String json, String content){
        try{
            JSONObject object = new JSONObject(json);
            JsonContent resource = new JsonContent(content);
            return BindingResolver.resolveText(context, object, resource);
        } catch (JSONException e){
            return null;
        }
    }

    // standard dismiss for modal dialog
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Works like createBinaryRequest, but passes the response text unchanged and ignores the
     * response code.
     */
    protected BackendReceiver createStringRequest(final String callback, final String errorCallback) {
        final BackendReceiver receiver = new BackendReceiver() {
            @Override
            public void onSuccess(int responseCode, String responseData) {
                invokeCallback(callback, responseData);
                unregister(context);
            }

            @Override
            public void onError(String errorMessage) {
                Logger.warn("Failed to perform request, error: %s", errorMessage);
                if (!TextUtils.isEmpty(errorCallback)) {
                    invokeCallback(errorCallback, errorMessage);
                }
                unregister(context);
            }
        };
        receiver.register(context);
        return receiver;
    }

    /**
     * Injects into the WebView passed in, which need not be the bridge's own; a read failure is
     * logged and nothing is evaluated.
     */
    public void inject(WebView webView) {
        InputStream is = context.getResources().openRawResource(TextIds.javascriptInterface);
        try {
            String js = IoUtils.readString(is);
            webView.evaluateJavascript(js, null);
        } catch (IOException e) {
            Logger.error(e, "Failed to inject JavaScript Interface.");
        } finally {
            // Closes the resource stream whether or not reading succeeded.
            IoUtils.closeQuietly(is);
        }
    }

    @JavascriptInterface
    public void handleAction(String action) {
        // Stays null when parsing fails, which skips execution below.
        JSONObject actionDescription = null;
        try {
            actionDescription = new JSONObject(action);
        } catch (JSONException e) {
            Logger.warn("Passed action invalid: %s",action);
        }
        if (actionDescription != null) {
            Action.ActionBuilder actionBuilder = new Action.ActionBuilder().fromJson(context, actionDescription, null, true);

            // safe guard in case action is requested from background thread
            if (Looper.myLooper() != Looper.getMainLooper()){
                // Looper.myLooper() is null on a thread without a looper, and that also counts as
                // being off the main thread, so such threads post here too.
                new Handler(context.getMainLooper()).post(() -> runOnMainThread(actionBuilder));
            } else {
                // Already on the main thread, so the action runs before handleAction returns.
                actionBuilder.execute(context);
            }

        }
    }
}
