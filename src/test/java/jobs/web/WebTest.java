/*
 * Checks the app's web features under Robolectric: the JavaScript bridge on web pages and web
 * apps, JavaScript bindings run through V8, and links in the app's URL scheme. A new Host process
 * is set up before each test. Data items and root settings are written through Host before the app
 * is started, and view actions are then opened through Host.open. Bridge calls are made directly
 * on the WebBridge object, and their results are read back from the WebView shadow's last loaded
 * URL or evaluated script.
 */
package jobs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import jobs.shell.Host;
import se.lanteno.taltetro.R;
import taltetro.binding.BindingResolver;
import se.lanteno.taltetro.URLSchemeActivity;
import webbridge.WebBridge;

/** Web pages with the app's JavaScript bridge, web apps, JavaScript bindings, and the app's URL scheme. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        // Each test starts from a new host process, so items and settings from an earlier test do
        // not carry over.
        Host.newProcess();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webPageGetsTheBridgeWhoseCallsReachTheApp() throws Exception {
        Host.item("config-bridge.json", "{\"title\": \"Bridge\", \"dynappinterface\": true}");
        Activity page = Host.open(Host.start(null),
                "{\"action\": \"view-web\", \"config\": \"config-bridge.json\", \"content\": \"welcome.html\"}");
        WebView web = page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // The local HTML item is loaded as data, not as a URL.
        assertNotNull(shadow.getLastLoadData());
        WebBridge bridge = (WebBridge) shadow.getJavascriptInterface("TaltetroInterface");

        // The shadow WebView never finishes a page by itself, so the test fires onPageFinished by
        // hand, and the client must then inject the script that defines window.Taltetro.
        shadow.getWebViewClient().onPageFinished(web, "about:blank");
        assertTrue(shadow.getLastEvaluatedJavascript().contains("window.Taltetro = {"));

        // Results return by loading a javascript: URL that calls the named callback; a found item
        // goes to onItem as a string, and a missing one goes to onError with a not-found message.
        bridge.getDataItemAsString("home.json", "onItem", "onError");
        idle();
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:var callback = onItem;callback(\"{"));
        bridge.getDataItemAsString("missing.json", "onItem", "onError");
        idle();
        assertEquals("javascript:var callback = onError;callback(\"data-item missing.json not found\");", shadow.getLastLoadedUrl());
        bridge.handleAction("{\"action\": \"toast\", \"parameter\": \"From the page\"}");
        idle();
        assertEquals("From the page", ShadowToast.getTextOfLatestToast());
        // The page's calls come on the bridge's own thread.
        Executors.newSingleThreadExecutor().submit(bridge::presentLegacyWarning).get();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void webAppLoadsItsLinkWithTheBridge() throws Exception {
        Activity page = Host.open(Host.start(null),
                "{\"action\": \"view-webapp\", \"config\": \"config-welcome.json\", \"content\": \"https://example.org/app/?user=1\"}");
        // The web app's WebView is the first child of its container, not a view with its own id.
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(R.id.webViewContainer)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);

        assertEquals("https://example.org/app/?user=1", shadow.getLastLoadedUrl());
        // For a web app, the bridge script is injected when the page starts, not only when it
        // finishes.
        shadow.getWebViewClient().onPageStarted(web, "https://example.org/app/?user=1", null);
        assertTrue(shadow.getLastEvaluatedJavascript().contains("window.Taltetro = {"));
        assertNotNull(shadow.getJavascriptInterface("TaltetroInterface"));
    }

    @Test
    public void javascriptBindingHandsItsScriptToV8() throws Exception {
        Host.item("greet.js", "function greet() { return 'hi'; }");
        Activity screen = Host.start(null);

        // A binding whose script item does not exist resolves to null without starting a
        // JavaScript engine.
        assertNull(BindingResolver.resolveObject(screen, new JSONObject("{\"type\": \"javascript\", \"script\": \"missing.js\", \"function\": \"greet\"}"), null));
        try {
            // Throwable is caught, not Exception, so an Error from loading the native runtime is
            // also accepted, provided the trace shows the failure inside V8 runtime creation.
            assertEquals("hi", BindingResolver.resolveObject(screen, new JSONObject("{\"type\": \"javascript\", \"script\": \"greet.js\", \"function\": \"greet\"}"), null));
        } catch (Throwable noEngine) {
            // J2V8 ships V8 for Android devices only; on this host the script reaches V8's runtime, which can't load.
            StringWriter trace = new StringWriter();
            noEngine.printStackTrace(new PrintWriter(trace));
            assertTrue(trace.toString(), trace.toString().contains("at com.eclipsesource.v8.V8.createV8Runtime")
                    && trace.toString().contains("at javascript.JsEngine.<init>"));
        }
    }

    @Test
    public void schemeLinkRunsItsSchemeActionWithTheQueryAsContent() throws Exception {
        // The root scheme actions map the link's host to a toast whose parameter is the $name
        // placeholder.
        Host.root("schemeactions", new JSONObject("{\"greet\": {\"action\": \"toast\", \"parameter\": \"$name\"}}"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("taltetro://greet?name=Ada"));
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(link, 0);
        // The app's manifest must route a link in its scheme to URLSchemeActivity first.
        assertEquals(URLSchemeActivity.class.getName(), handlers.get(0).activityInfo.name);

        // The app is started with the link aimed at that activity; the activity takes the host as
        // the action's key and the query as its content, so $name becomes the query's name value.
        Host.start(link.setClassName(app, handlers.get(0).activityInfo.name));

        assertEquals("Ada", ShadowToast.getTextOfLatestToast());
    }
}
