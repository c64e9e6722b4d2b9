package jobs.backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.content.ContentModificationStore;
import app.core.AppConfig;
import app.core.AssetBootstrap;
import app.core.ResourceAccess;
import backend.BackendServer;
import se.lanteno.taltetro.StartApp;
import se.lanteno.taltetro.TaltetroActivity;

/** The stand-in backend on a free loopback port, and the app started against it. */
final class Backend {

    static BackendServer server;
    static String url;

    private Backend() {
    }

    /** A new server for the test; the app's baseurl setting points at it. */
    static BackendServer server() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new BackendServer();
        url = server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.loadFromAssets(app);
        ((Properties) field(AppConfig.class, "assetProperties").get(null)).setProperty("baseurl", url);
        return server;
    }

    /** After each test: no server, the shipped baseurl, and no singleton left with this test's application. */
    static void stop() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
        Properties shipped = new Properties();
        shipped.load(RuntimeEnvironment.getApplication().getAssets().open("taltetro/appconfig.properties"));
        ((Properties) field(AppConfig.class, "assetProperties").get(null)).setProperty("baseurl", shipped.getProperty("baseurl"));
        StartApp.freshProcess();
    }

    /** The url path of the app's data items, the manifest when name is empty. */
    static String data(String name) throws Exception {
        return AppConfig.load(RuntimeEnvironment.getApplication()).getDataItemUrl(name).substring(url.length());
    }

    /** Starts the app with the bundled items and root.json extended by the given keys. */
    static TaltetroActivity start(String rootKeys) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bootstrap(app);
        JSONObject root = new JSONObject(new ResourceAccess(app).readString("root.json"));
        JSONObject extra = new JSONObject(rootKeys);
        for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            root.put(key, extra.get(key));
        }
        StartApp.item(app, "root.json", root.toString());
        return (TaltetroActivity) launch(null);
    }

    /** The bundled items in place, as the start leaves them (the store of local edits opens at process start). */
    static void bootstrap(Application app) throws Exception {
        StartApp.freshProcess();
        ContentModificationStore.init(app);
        AssetBootstrap.bootstrap(app, false);
    }

    /** The app's start (StartApp) from the launcher intent or the given one: the activity it ends on. */
    static Activity launch(Intent intent) throws Exception {
        return StartApp.run(intent);
    }

    /** Runs the services the app started, as Android would, until none is left. */
    static void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String read(Context context, String name) throws Exception {
        return new ResourceAccess(context).readString(name);
    }

    /** An action as configuration holds it: its config (a config-*.json item) and content items named. */
    static String action(String name, String config, String content) throws Exception {
        return new JSONObject().put("action", name).put("config", config).putOpt("content", content).toString();
    }

    /** Dispatches a view action and returns the screen it opens on. */
    static TaltetroActivity open(TaltetroActivity from, String json) throws Exception {
        StartApp.dispatch(from, json);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return from;
        }
        return (TaltetroActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    static int count(String method, String path) {
        int count = 0;
        for (BackendServer.Received request : server.requests()) {
            if (request.method.equals(method) && request.path.equals(path)) {
                count++;
            }
        }
        return count;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
