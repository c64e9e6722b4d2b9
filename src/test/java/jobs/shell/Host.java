package jobs.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONObject;


import org.robolectric.RuntimeEnvironment;

import app.content.ContentModificationStore;
import app.core.AppConfig;
import app.core.AssetBootstrap;
import app.core.ResourceAccess;
import app.storage.LocalCacheFactory;
import backend.BackendServer;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;
import se.lanteno.taltetro.StartApp;

/** Shared setup of the shell, push, media and web tests: the app's start and its dispatch. */
public final class Host {

    private Host() {
    }

    /**
     * Robolectric gives each test a new application but keeps static fields: the per-process
     * singletons that hold the application are dropped, as a new process would start without them.
     */
    public static void newProcess() throws Exception {
        StartApp.freshProcess();
    }

    /** The app started as the launcher (or the given intent) would; the activity it ends on. */
    public static Activity start(Intent intent) throws Exception {
        return StartApp.run(intent);
    }

    /** The store the bundled items are put in place with, opened as the app's initializer does at process start. */
    private static void processStart(Application app) throws Exception {
        ContentModificationStore.init(app);
    }

    /** Puts a data item in place, with its manifest entry, as a sync delivers it over the bundled items. */
    public static void item(String name, String text) throws Exception {
        item(name, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void item(String name, byte[] data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        processStart(app);
        AssetBootstrap.bootstrap(app, false);
        JSONObject manifest = new JSONObject(new ResourceAccess(app).readString(".manifest.json"));
        manifest.put(name, new JSONObject().put("etag", "1"));
        write(app, ".manifest.json", manifest.toString().getBytes(StandardCharsets.UTF_8));
        write(app, name, data);
    }

    /** A 1x1 PNG image. */
    public static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** Sets one key of root.json. */
    public static void root(String key, Object value) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        processStart(app);
        AssetBootstrap.bootstrap(app, false);
        item("root.json", new JSONObject(new ResourceAccess(app).readString("root.json")).put(key, value).toString());
    }

    private static void write(Application app, String name, byte[] data) throws Exception {
        LocalCacheFactory.getCache(app).write(app, name, new ByteArrayInputStream(data));
    }

    /** A browser on the device: an activity that views http and https links. */
    public static void installBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Hands an action written as configuration JSON to the app's dispatch. */
    public static boolean dispatch(Activity activity, String json) throws Exception {
        Action action = new Action.ActionBuilder().fromJson(activity, new JSONObject(json), null).build(activity);
        return ActionRegistry.getInstance().handleRequest(activity, action);
    }

    /** Dispatches a view action and returns the screen it opens (the activity it starts). */
    public static Activity open(Activity from, String json) throws Exception {
        dispatch(from, json);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null ? start(next) : from;
    }

    /** True when a visible TextView of the activity shows the text. */
    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The app's backend stand-in (stubs/backend) on a free loopback port, where the baseurl of
     * appconfig.properties points while it runs.
     */
    public static final class Backend implements AutoCloseable {
        private final BackendServer server = new BackendServer();
        public final String url;
        private final String shippedUrl;

        public Backend() throws Exception {
            url = server.start(0);
            shippedUrl = baseUrl(url);
        }

        /** Sets the baseurl the app's settings were read with; the one it replaced. */
        private static String baseUrl(String url) throws Exception {
            AppConfig.loadFromAssets(RuntimeEnvironment.getApplication());
            Field shipped = AppConfig.class.getDeclaredField("assetProperties");
            shipped.setAccessible(true);
            return (String) ((Properties) shipped.get(null)).setProperty("baseurl", url);
        }

        /** Waits up to 5 s for a request whose line "METHOD path body agent:..." holds the text. */
        public String await(String text) throws InterruptedException {
            for (int i = 0; i < 100; i++) {
                for (BackendServer.Received request : server.requests()) {
                    String line = request.method + " " + request.path + " " + request.body
                            + " agent:" + request.headers.getFirst("User-Agent");
                    if (line.contains(text)) {
                        return line;
                    }
                }
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            return null;
        }

        @Override
        public void close() throws Exception {
            server.stop();
            baseUrl(shippedUrl);
        }
    }
}
