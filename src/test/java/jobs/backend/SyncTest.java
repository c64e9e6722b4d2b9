/*
 * Checks the data sync against the bundled assets served as remote data. start() serves that
 * folder, starts the app and runs the start's sync, so each test begins with the local items
 * current. sync() starts a sync and records each status in results, so tests assert the sequence
 * of outcomes: 1 when items changed, 0 when the manifest answered 304, and -1 on failure. The
 * tests cover downloads, removals and their broadcasts, category batches, failures that keep
 * items, the periodic worker, progress notifications, and the force-sync screen for broken data.
 */
package jobs.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ResourceAccess;
import app.core.SyncScheduler;
import app.sync.GroupRegistry;
import backend.BackendServer;
import se.lanteno.taltetro.ForceSyncActivity;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.TestTaltetroApplication;
import se.lanteno.taltetro.sync.SyncEvents;
import se.lanteno.taltetro.sync.SyncWorker;
import se.lanteno.taltetro.StartApp;

/**
 * Data sync: the remote manifest is compared with the local one, changed items are downloaded,
 * items gone from it are removed, and both are broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @After
    public void stopBackend() throws Exception {
        Backend.stop();
    }

    /** The bundled items, served as the app's remote data. */
    private static final File DATA = new File("src/main/assets/taltetro/data");

    /**
     * Statuses reported by sync(), in call order. JUnit creates a new instance per test, so each
     * test starts with an empty list.
     */
    private final List<Integer> results = new ArrayList<>();

    /**
     * Set by start(). Tests that call start() use it to change what the backend serves.
     */
    private BackendServer server;

    /** Starts the app on a backend serving the bundled items, once the sync the start began is done. */
    private TaltetroActivity start() throws Exception {
        server = Backend.server();
        // The bundled data folder is served under the data path, so the remote manifest at first
        // matches what the app already has.
        server.serve(Backend.data(""), DATA);
        TaltetroActivity activity = Backend.start("{}");
        // Lets the start's sync finish before the test changes anything on the server.
        Backend.runServices();
        return activity;
    }

    @Test
    public void syncDownloadsChangedItemsAndRemovesDeletedOnes() throws Exception {
        TaltetroActivity activity = start();

        server.put(Backend.data("home.json"), "{\"items\":[]}");
        server.put(Backend.data("news.json"), "{\"title\":\"News\"}");
        server.remove(Backend.data("welcome.html"));
        List<String[]> changes = new ArrayList<>();
        // Each broadcast adds two entries, changed then removed. Broadcast 1 fills indexes 0 and
        // 1, and broadcast 2 fills 2 and 3. The test expects the changed items in the first
        // broadcast and welcome.html's removal in the second.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.add(intent.getStringArrayExtra("changed"));
                changes.add(intent.getStringArrayExtra("removed"));
            }
        }, new IntentFilter(GroupRegistry.class.getName()));
        List<Long> completed = new ArrayList<>();
        // Called once per completed sync. After the two syncs below it has two entries.
        SyncEvents.addListener(activity, completed::add);
        sync(activity);

        // A single sync that found changes reports 1.
        assertEquals(Arrays.asList(1), results);
        assertEquals("{\"items\":[]}", Backend.read(activity, "home.json"));
        assertEquals("{\"title\":\"News\"}", Backend.read(activity, "news.json"));
        // Other apps read the items through the app's content provider.
        try (Scanner item = new Scanner(activity.getContentResolver().openInputStream(
                Uri.parse("content://" + activity.getPackageName() + ".DataItemContentProvider/home.json")))) {
            assertEquals("{\"items\":[]}", item.useDelimiter("\\A").next());
        }
        assertFalse(new ResourceAccess(activity).isAvailable("welcome.html"));
        // TreeSet sorts the names, so their broadcast order does not matter.
        assertEquals("[home.json, news.json]", new TreeSet<>(Arrays.asList(changes.get(0))).toString());
        assertArrayEquals(new String[] {"welcome.html"}, changes.get(3));

        // Nothing changed since: the manifest answers 304 and no item is fetched.
        long before = dataRequests(server);
        sync(activity);
        assertEquals(Arrays.asList(1, 0), results);
        // Only the manifest request was made; no item was fetched.
        assertEquals(before + 1, dataRequests(server));
        assertEquals(2, completed.size());

        // Items changed in different categories are downloaded batch after batch, each once.
        server.put(Backend.data("home.json"), "{\"items\":[1]}");
        server.put(Backend.data("news.json"), "{\"title\":\"More news\"}");
        JSONObject manifest;
        // Reads the manifest as the server now serves it, so only the cat values are changed.
        try (Scanner served = new Scanner(new URL(Backend.url + Backend.data("")).openStream())) {
            manifest = new JSONObject(served.useDelimiter("\\A").next());
        }
        // cat 1 and cat 3 place the two items in different categories. Each must still be fetched
        // exactly once.
        manifest.getJSONObject("home.json").put("cat", "1");
        manifest.getJSONObject("news.json").put("cat", "3");
        server.put(Backend.data(""), manifest.toString());
        int home = Backend.count("GET", Backend.data("home.json"));
        int news = Backend.count("GET", Backend.data("news.json"));
        sync(activity);
        assertEquals(Arrays.asList(1, 0, 1), results);
        assertEquals("{\"items\":[1]}", Backend.read(activity, "home.json"));
        assertEquals(home + 1, Backend.count("GET", Backend.data("home.json")));
        assertEquals(news + 1, Backend.count("GET", Backend.data("news.json")));
    }

    @Test
    public void failedSyncKeepsTheItemsAndRetriesLater() throws Exception {
        TaltetroActivity activity = start();
        String home = Backend.read(activity, "home.json");

        // Truncated JSON as the manifest. This sync and the 503 after it each report -1.
        server.put(Backend.data(""), "{\"home.json\": ");
        sync(activity);
        server.put(Backend.data(""), "Maintenance", "Status: 503");
        sync(activity);
        // Removing the override serves the manifest from the data folder again. Only home.json
        // fails, with 500, yet that sync still reports 1, giving [-1, -1, 1].
        server.remove(Backend.data(""));
        server.put(Backend.data("home.json"), "Maintenance", "Status: 500");
        sync(activity);
        assertEquals(Arrays.asList(-1, -1, 1), results);
        // None of the failures changed the stored item.
        assertEquals(home, Backend.read(activity, "home.json"));

        // The manifest was not taken as current, so the item is fetched once it can be.
        server.put(Backend.data("home.json"), "{\"items\":[]}");
        sync(activity);
        assertEquals("{\"items\":[]}", Backend.read(activity, "home.json"));

        // With the server stopped, the sync cannot connect and reports -1.
        server.stop();
        sync(activity);
        assertEquals(Arrays.asList(-1, -1, 1, 1, -1), results);
    }

    @Test
    public void theStartSchedulesThePeriodicSyncWorkerThatStoresChangedItems() throws Exception {
        TaltetroActivity activity = start();
        server.put(Backend.data("home.json"), "{\"items\":[]}");

        TestTaltetroApplication app = (TestTaltetroApplication) activity.getApplication();
        // The start enqueued exactly one unique work entry named after SyncWorker.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncWorker.class.getName()).get();
        assertEquals(1, work.size());
        Backend.await(() -> !app.startedWork.isEmpty());
        // Runs the first work the test application recorded as started. This is the worker's sync,
        // which stores the new home.json.
        app.startedWork.remove(0).run();

        assertEquals("{\"items\":[]}", Backend.read(activity, "home.json"));
        // Periodic work waits for its next run instead of finishing.
        Backend.await(() -> WorkManager.getInstance(app).getWorkInfoById(work.get(0).getId()).get().getState() == WorkInfo.State.ENQUEUED);
        // The worker kept the item's new etag, so the next sync does not fetch it again.
        int fetched = Backend.count("GET", Backend.data("home.json"));
        sync(activity);
        // No further GET of home.json was made.
        assertEquals(fetched, Backend.count("GET", Backend.data("home.json")));
    }

    @Test
    public void syncOfSeveralItemsPostsItsProgressOnTheSyncChannel() throws Exception {
        TaltetroActivity activity = start();
        for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
            // Three items of 200000 bytes each, so the sync has several downloads to report
            // progress on.
            server.put(Backend.data(name), new byte[200000]);
        }
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        List<Notification> posted = new ArrayList<>();
        Thread.sleep(701); // no progress is shown within 700 ms of the last sync's end
        // The result, which clears the notification, reaches the main thread after the progress, as on a device.
        SyncScheduler.startSync(activity, (status, item) -> {
            // Draining the main looper first lets the progress notifications posted there reach
            // the shadow manager before they are captured.
            shadowOf(Looper.getMainLooper()).idle();
            posted.addAll(shadowOf(manager).getAllNotifications());
        });
        Backend.runServices();

        // posted.get(0) fails the test if no progress notification was posted. The channel it
        // names must exist.
        assertNotNull(manager.getNotificationChannel(posted.get(0).getChannelId()));
    }

    @Test
    public void forceSyncLoadsTheAppWhenItsDataIsBroken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.server().serve(Backend.data(""), DATA);
        // Bootstraps the application with no activity started, so root.json can be broken before
        // the first launch.
        Backend.bootstrap(app);
        StartApp.item(app, "root.json", "{\"action\": ");

        // With root.json unreadable, launching opens ForceSyncActivity instead of the main screen.
        Activity screen = Backend.launch(null);
        assertEquals(ForceSyncActivity.class, screen.getClass());
        // The forced sync replaces root.json with the served copy, and the activity started after
        // it is TaltetroActivity.
        Backend.runServices();

        assertEquals(TaltetroActivity.class, Backend.launch(shadowOf(app).getNextStartedActivity()).getClass());
    }

    private static long dataRequests(BackendServer server) throws Exception {
        String data = Backend.data("");
        // Counts every request under the data path, the manifest included.
        return server.requests().stream().filter(request -> request.path.startsWith(data)).count();
    }

    private void sync(Context context) throws Exception {
        // Each sync adds exactly one status, in the order the syncs ran.
        SyncScheduler.startSync(context, (status, item) -> results.add(status));
        Backend.runServices();
    }
}
