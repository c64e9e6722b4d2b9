package jobs.cells;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.content.ContentModificationStore;
import app.core.AssetBootstrap;
import app.storage.LocalCacheFactory;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;
import se.lanteno.taltetro.StartApp;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.TaltetroApplication;
import se.lanteno.taltetro.TalteTroInitializer;

/** Starts the app with extra root.json sections and data items, and opens views from JSON. */
public final class Screens {

    private Screens() {
    }

    /** Bundled items in place, root.json with the given sections merged in, the given items stored, then the start. */
    public static TaltetroActivity start(String rootSections, String... items) throws Exception {
        StartApp.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        // The bundled items in place before the start, so the start keeps the root.json below;
        // the store is opened first, as the app's initializer does at process start.
        ContentModificationStore.init(app);
        AssetBootstrap.bootstrap(app, false);
        JSONObject root = new JSONObject(asset(app, "taltetro/data/root.json"));
        JSONObject extra = new JSONObject(rootSections);
        for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            root.put(key, extra.get(key));
        }
        store("root.json", root.toString());
        // As the application does when its process starts with this root.json in place.
        ((TaltetroApplication) app).getEventBusManager().loadListeners();
        for (int i = 0; i + 1 < items.length; i += 2) {
            store(items[i], items[i + 1]);
        }
        return (TaltetroActivity) StartApp.run(null);
    }

    /** Starts the app with root.json opening the view with the given page config; returns the page's view. */
    public static View show(String rootSections, String view, String config, String... items) throws Exception {
        JSONObject root = new JSONObject(rootSections).put("action", view).put("config", "config-b3.json");
        store("config-b3.json", config);
        return start(root.toString(), items).getFragment().getView();
    }

    /** The app's initializer run and the bundled items in place, as after a process start, without any screen. */
    public static Application initialized() throws Exception {
        StartApp.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        new TalteTroInitializer().create(app);
        AssetBootstrap.bootstrap(app, false);
        return app;
    }


    public static void store(String name, String json) throws Exception {
        storeBytes(name, json.getBytes(StandardCharsets.UTF_8));
    }

    public static void storeBytes(String name, byte[] data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalCacheFactory.getCache(app).write(app, name, new ByteArrayInputStream(data));
    }

    /**
     * Runs the view action through ActionRegistry from the given screen, with the page config
     * stored as an item as root.json names its views, and returns the view of the page shown.
     */
    public static View open(TaltetroActivity activity, String view, String config) throws Exception {
        store("config-b3.json", config);
        JSONObject json = new JSONObject().put("action", view).put("config", "config-b3.json");
        ActionRegistry.getInstance().handleRequest(activity, new Action.ActionBuilder().fromJson(activity, json, null).build(activity));
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            activity = (TaltetroActivity) Robolectric.buildActivity(TaltetroActivity.class, next).setup().get();
            idle();
        }
        return activity.getFragment().getView();
    }

    public static void idle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** The first view under root (itself included) of the given class. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String asset(Application app, String name) throws Exception {
        try (InputStream in = app.getAssets().open(name); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
