package jobs.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.content.Content;
import app.event.bus.EventBusManager;
import app.shell.BackgroundExecutor;
import app.util.ConfigLoader;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.StartApp;

/**
 * local://<type>?query reads what save-object stored on the device, through the content lookup
 * the pages use.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalContentTest {

    @After
    public void stopBackend() throws Exception {
        // Runs after every test, so each test begins with a fresh backend.
        Backend.stop();
    }

    @Test
    public void localQueryFindsTheSavedObjects() throws Exception {
        TaltetroActivity activity = Backend.start("{}");
        // Both identifier and title are bound to the item's "title", and rank to its "rank", so
        // the two Bread items share one identifier.
        StartApp.item(activity, "config-save-note.json", "{\"object\":\"note\",\"requestid\":\"note\",\"bindings\":["
                + "{\"property\":\"identifier\",\"source\":{\"type\":\"lookup\",\"value\":\"title\"}},"
                + "{\"property\":\"title\",\"source\":{\"type\":\"lookup\",\"value\":\"title\"}},"
                + "{\"property\":\"rank\",\"source\":{\"type\":\"lookup\",\"value\":\"rank\"}}]}");
        StartApp.item(activity, "milk.json", "{\"title\":\"Milk\",\"rank\":\"2\"}");
        StartApp.item(activity, "bread.json", "{\"title\":\"Bread\",\"rank\":\"3\"}");
        // This save replaces the earlier Bread with rank 1. Sorting by rank then gives Bread (1)
        // before Milk (2), and two titles instead of three.
        StartApp.item(activity, "bread-first.json", "{\"title\":\"Bread\",\"rank\":\"1\"}");
        List<String> status = new ArrayList<>();
        // Subscribes before any dispatch, so none of the three status events can be missed.
        EventBusManager.Companion.subscribe(activity.getApplication(), event -> status.add(event.getValue()), "event:save-object/note/status");

        // the identifier names the document: a second save of Bread changes it
        StartApp.dispatch(activity, Backend.action("save-object", "config-save-note.json", "milk.json"));
        StartApp.dispatch(activity, Backend.action("save-object", "config-save-note.json", "bread.json"));
        StartApp.dispatch(activity, Backend.action("save-object", "config-save-note.json", "bread-first.json"));
        saved();
        // Status events are delivered on the main looper, so it is drained before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // One success for each of the three dispatches, the overwrite of Bread included.
        assertEquals("[success, success, success]", status.toString());
        assertEquals("[\"Bread\",\"Milk\"]", titles(activity, "local://note?_sort=rank").toString());

        StartApp.dispatch(activity, "{\"action\":\"delete-object\",\"parameter\":\"note?title=Milk\"}");
        saved();
        assertEquals("[\"Bread\"]", titles(activity, "local://note?_sort=rank").toString());
        assertFalse(ConfigLoader.forUrl(activity, "local://note?title=Milk").exists("local://note?title=Milk"));
    }

    /** Waits for the saves and deletes, which run one after another on the app's background executor. */
    private static void saved() throws Exception {
        // A no-op task queued behind the saves and deletes; get() returns only once it has run.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        BackgroundExecutor.getInstance().getExecutor().execute(done);
        done.get();
    }

    private static JSONArray titles(Context context, String uri) throws Exception {
        JSONArray items = ((Content) ConfigLoader.forUrl(context, uri).getContent(uri)).toJson().getJSONArray("items");
        JSONArray titles = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            // getString throws if an item has no title, which fails the test.
            titles.put(items.getJSONObject(i).getString("title"));
        }
        return titles;
    }
}
