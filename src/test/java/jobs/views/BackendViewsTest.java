/*
 * Drives the booking view against a BackendServer that answers with fixed JSON, by pointing the
 * default backend in a rewritten root.json at it. Opening the view starts BackendService intents
 * that Robolectric only records, so the local open helper runs each one itself and then idles,
 * letting the reply reach the view before its pager and list are read. The views and the server
 * are shut down after each test.
 */
package jobs.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ResourceAccess;
import app.storage.LocalCacheFactory;
import backend.BackendServer;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.backend.BackendService;

/** The booking view, over what its backend (the stand-in server on 127.0.0.1) returns. view-backend-list: jobs.backend.BackendListTest. */
@RunWith(RobolectricTestRunner.class)
public class BackendViewsTest {

    /**
     * One server per test instance; put sets the reply for a path, and start(0) returns the base
     * that the backend url is built from.
     */
    private final BackendServer server = new BackendServer();

    @After
    public void stop() {
        Views.close();
        server.stop();
    }

    @Test
    public void bookingShowsAPageOfSlotsPerRoom() throws Exception {
        server.put("/api/bookings", "{\"openStart\": \"08:00\", \"openEnd\": \"11:00\", \"stepInterval\": 3600, \"rooms\": ["
                + "{\"name\": \"Room A\", \"bookings\": [{\"id\": \"1\", \"startTime\": \"2024-05-02T08:00\", \"endTime\": \"2024-05-02T09:30\","
                + " \"attributes\": {\"type\": \"meeting\"}}]},"
                + " {\"name\": \"Room B\", \"bookings\": []}]}");
        Application app = RuntimeEnvironment.getApplication();
        TaltetroActivity home = Views.start();
        // root.json is read from the app's resources, given backends.default.url pointing at the
        // server and written to the local cache, so the view's request goes to the server.
        JSONObject root = new JSONObject(new ResourceAccess(app).readString("root.json"));
        root.put("backends", new JSONObject().put("default", new JSONObject().put("url", server.start(0) + "/api")));
        LocalCacheFactory.getCache(app).write(app, "root.json", new ByteArrayInputStream(root.toString().getBytes(StandardCharsets.UTF_8)));
        TaltetroActivity screen = open(home, "config-booking.json");
        View page = Views.page(screen).getView();

        // Two rooms give two pager pages, one per room.
        assertEquals(2, Views.find(page, ViewPager.class).getAdapter().getCount());
        // The first page starts with Room A and its slots from openStart 08:00 in steps of
        // stepInterval 3600 s, that is 08:00 then 09:00.
        assertEquals(Arrays.asList("Room A", "08:00", "09:00"), Views.texts(page).subList(0, 3));
        // The booking to 09:30, off the hourly steps, keeps one row for each time.
        assertEquals(3, Views.find(page, ListView.class).getAdapter().getCount());
        // A config without itembindings shows the same rows.
        page = Views.page(open(home, "config-rooms.json")).getView();
        assertEquals(Arrays.asList("Room A", "08:00", "09:00"), Views.texts(page).subList(0, 3));

        // A day with no rooms opens with no pages.
        server.put("/api/bookings", "{\"openStart\": \"08:00\", \"openEnd\": \"10:00\", \"stepInterval\": 3600, \"rooms\": []}");
        screen = open(home, "config-booking.json");
        assertEquals(0, Views.find(Views.page(screen).getView(), ViewPager.class).getAdapter().getCount());
    }

    /** Opens the booking view and runs the backend request it starts. */
    private static TaltetroActivity open(TaltetroActivity home, String config) throws Exception {
        // The config file name is spliced into a view-booking action, and the screen that opens is
        // cast to TaltetroActivity.
        TaltetroActivity screen = (TaltetroActivity) Views.open(home, "{\"action\": \"view-booking\", \"config\": \"" + config + "\"}");
        Application app = RuntimeEnvironment.getApplication();
        // Every queued request is built into a BackendService and given onStartCommand with start
        // id 1, repeating until Robolectric has no started service left.
        for (Intent request; (request = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(BackendService.class, request).create().startCommand(0, 1);
        }
        // Twenty rounds of a 50 ms real sleep and a main-looper idle, about one second, give the
        // reply time to reach the view.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Views.idle();
        }
        return screen;
    }
}
