package jobs.views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.content.JsonContent;
import app.storage.LocalCacheFactory;
import app.sync.GroupRegistry;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;
import se.lanteno.taltetro.StartApp;
import se.lanteno.taltetro.TaltetroActivity;

/** Starts the app and opens views from view actions as the configuration holds them. */
final class Views {

    private static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<>();

    private Views() {
    }

    /** The app started from its launcher intent, with the test's data items: the activity showing root.json's view. */
    static TaltetroActivity start() throws Exception {
        TaltetroActivity home = (TaltetroActivity) StartApp.run(null);
        Application app = RuntimeEnvironment.getApplication();
        // The test's data items, in place as a sync leaves items.
        File[] items = new File(Views.class.getResource("/jobs/views").toURI()).listFiles();
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            names[i] = items[i].getName();
            try (InputStream in = new FileInputStream(items[i])) {
                LocalCacheFactory.getCache(app).write(app, names[i], in);
            }
        }
        GroupRegistry.broadcastChanges(app, names, new String[0]);
        idle();
        return home;
    }

    /** Dispatches the action JSON from the activity and returns the screen it opens (the same one for dialogs). */
    static FragmentActivity open(FragmentActivity from, String json) throws Exception {
        return open(from, json, null);
    }

    /** The same, for an action an item (the selection) runs. */
    static FragmentActivity open(FragmentActivity from, String json, String selection) throws Exception {
        Action action = new Action.ActionBuilder().fromJson(from, new JSONObject(json),
                selection != null ? new JsonContent(selection) : null).build(from);
        ActionRegistry.getInstance().handleRequest(from, action);
        return (FragmentActivity) follow(from);
    }

    /** Opens the view from the started app and returns the view its page shows. */
    static View show(String json) throws Exception {
        return page(open(start(), json)).getView();
    }

    /** The page the screen shows. */
    static Fragment page(FragmentActivity screen) {
        return ((TaltetroActivity) screen).getFragment();
    }

    static DialogFragment dialog(FragmentActivity screen) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity follow(Activity current) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int quiet = 0; quiet < 10; ) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next != null) {
                current = launch(next);
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(20);
            }
        }
        return current;
    }

    private static Activity launch(Intent intent) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent);
        SCREENS.add(screen);
        return screen.setup().get();
    }

    /** The screen left for another and shown again, as when the user comes back to it. */
    static void comeBack(Activity screen) {
        for (ActivityController<? extends Activity> controller : SCREENS) {
            if (controller.get() == screen) {
                controller.pause().stop().restart().resume();
            }
        }
        idle();
    }

    /**
     * Closes the screens the test opened, so their pages unregister from the app-wide registries
     * (which outlive a test) as they would when Android destroys them.
     */
    static void close() {
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = SCREENS.remove(i);
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    /** The texts of the visible text views under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
