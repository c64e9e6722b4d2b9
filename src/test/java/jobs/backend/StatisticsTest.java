/*
 * Checks that recorded actions are uploaded in batches. The first test makes the statistics
 * endpoint answer 503 and waits for the failed POST from the start's sync. It then adds a
 * two-day-old row, dispatches show-dialog and lets the next sync post successfully. It checks that
 * the table is emptied, that the old row is left out, and the order, title and Authorization
 * header of the batch. The second test sets statisticsexpire to null and expects the same old row
 * to be uploaded. rows() reads what is still stored.
 */
package jobs.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppConfig;
import app.core.SyncScheduler;
import backend.BackendServer;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.statistics.StatisticsDatabase;
import se.lanteno.taltetro.StartApp;

/**
 * Statistics: every action is recorded, and after each sync the records older than
 * statisticsexpire are dropped and the rest are posted to the statistics url as one batch, then
 * deleted; a failed post keeps them for the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @After
    public void stopBackend() throws Exception {
        Backend.stop();
    }

    @Test
    public void actionsAreUploadedAfterSyncAndExpiredOnesPruned() throws Exception {
        BackendServer server = Backend.server();
        // The statistics path on the test server is the statistics url with the backend base url's
        // length cut off its front.
        String statistics = AppConfig.load(RuntimeEnvironment.getApplication()).getStatisticsUrl().substring(Backend.url.length());
        // The "Status: 503" argument makes the server answer this path with 503 until the override
        // is removed.
        server.put(statistics, "Maintenance", "Status: 503");
        TaltetroActivity activity = Backend.start("{\"recorddefaultstatistics\":true,\"statisticsexpire\":86400}");
        Backend.await(() -> rows(activity).contains("app-start"));
        Backend.runServices(); // the sync the start began: its upload fails, the records stay
        Backend.await(() -> Backend.count("POST", statistics) == 1);

        // A row timestamped two days ago through SQLite's datetime modifier. Under
        // statisticsexpire 86400 it is expected to be pruned, not uploaded.
        new StatisticsDatabase(activity).getWritableDatabase().execSQL("insert into actions (action, parameter, title, timestamp) "
                + "values (?, ?, ?, datetime('now', '-2 days'))", new Object[] {"last-week", "", ""});
        StartApp.dispatch(activity, "{\"action\":\"show-dialog\",\"parameter\":\"Hello\",\"title\":\"Greeting\"}");
        Backend.await(() -> rows(activity).contains("show-dialog"));
        // Removing the override lets the next POST succeed.
        server.remove(statistics);
        SyncScheduler.startSync(activity);
        Backend.runServices();
        // Waits for both conditions: the second POST and the table emptied after it.
        Backend.await(() -> Backend.count("POST", statistics) == 2 && rows(activity).isEmpty());

        // reduce((a, b) -> b) keeps the last POST, which is the successful one.
        BackendServer.Received upload = server.requests().stream().filter(request -> request.method.equals("POST")).reduce((a, b) -> b).get();
        JSONArray actions = new JSONObject(upload.body).getJSONArray("actions");
        List<String> uploaded = new ArrayList<>();
        for (int i = 0; i < actions.length(); i++) {
            uploaded.add(actions.getJSONObject(i).getString("action"));
        }
        // view-list and app-start were kept through the failed post and are sent first.
        // show-dialog follows them, and last-week is absent because it was pruned.
        assertEquals(Arrays.asList("view-list", "app-start", "show-dialog"), uploaded);
        assertEquals("Greeting", actions.getJSONObject(2).getString("title"));
        // The upload carries the configured signature as its Authorization header.
        assertEquals(AppConfig.load(activity).getSignature(), upload.headers.getFirst("Authorization"));
    }

    @Test
    public void withoutStatisticsexpireNoRecordIsDropped() throws Exception {
        BackendServer server = Backend.server();
        String statistics = AppConfig.load(RuntimeEnvironment.getApplication()).getStatisticsUrl().substring(Backend.url.length());
        // A null value reads as a missing key.
        TaltetroActivity activity = Backend.start("{\"recorddefaultstatistics\":true,\"statisticsexpire\":null}");
        new StatisticsDatabase(activity).getWritableDatabase().execSQL("insert into actions (action, parameter, title, timestamp) "
                + "values (?, ?, ?, datetime('now', '-2 days'))", new Object[] {"last-week", "", ""});
        // Runs the sync the start began. Its single POST must still contain the two-day-old row.
        Backend.runServices();
        Backend.await(() -> Backend.count("POST", statistics) == 1);

        BackendServer.Received upload = server.requests().stream().filter(request -> request.method.equals("POST")).findFirst().get();
        assertTrue(upload.body.contains("\"last-week\""));
    }

    /** The actions recorded and not yet uploaded. */
    private static List<String> rows(Context context) {
        List<String> actions = new ArrayList<>();
        // Only rows not yet deleted after an upload are returned here.
        Cursor cursor = new StatisticsDatabase(context).queryActions();
        while (cursor.moveToNext()) {
            actions.add(cursor.getString(cursor.getColumnIndex("action")));
        }
        // Closed after reading so the database handle is released.
        cursor.close();
        return actions;
    }
}
