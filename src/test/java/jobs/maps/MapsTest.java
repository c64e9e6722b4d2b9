package jobs.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import jobs.shell.Host;
import se.lanteno.taltetro.TaltetroActivity;

/** The views, component and cell MapsInitializer registers, and the geocoder component. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drops the static singletons left by the previous test so each test starts like a new
     * process.
     */
    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    /**
     * Polls 100 times at 50 ms intervals (about 5 s), idling the main looper before each check so
     * posted work can publish the event; null means the topic never got one.
     */
    private String event(String topic) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Event event = EventBusManager.Companion.getStickyEvent(app, topic);
            if (event != null) {
                return event.getValue();
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Each of the three view actions opens with the same config and content items. The page's
     * fragment class must match the paired name, and a SupportMapFragment must sit somewhere below
     * it.
     */
    @Test
    public void mapViewsOpenWithAGoogleMap() throws Exception {
        Activity home = Host.start(null);
        String[][] views = {{"view-map", "map.ContentMapFragment"}, {"view-places", "map.MapSwitcherFragment"},
                {"view-placedetail", "map.SingleLocationMapFragment"}};
        for (String[] view : views) {
            TaltetroActivity page = (TaltetroActivity) Host.open(home,
                    "{\"action\": \"" + view[0] + "\", \"config\": \"config-about.json\", \"content\": \"home.json\"}");

            Fragment map = page.getFragment();
            // The view action is the assertion message, so a failure names the view.
            assertEquals(view[0], view[1], map.getClass().getName());
            assertTrue(view[0], hasGoogleMap(map));
        }
    }

    /**
     * Depth-first search through child fragment managers: true as soon as any descendant is a
     * SupportMapFragment, false for a fragment with no children.
     */
    private static boolean hasGoogleMap(Fragment fragment) {
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof SupportMapFragment || hasGoogleMap(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts location with requestid here and accuracy 50, then feeds two fixes. The first, 80 m
     * accurate, is over the limit and publishes nothing. The second, 10 m accurate, is published
     * with its coordinates as strings.
     */
    @Test
    public void locationPublishesAFixFromTheLocationManagerWithinItsAccuracy() throws Exception {
        // Granted before start so the component can receive location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity screen = Host.start(null);

        assertTrue(Host.dispatch(screen, "{\"action\": \"system-component-location\", \"parameter\": \"component://location/start?requestid=here&accuracy=50\"}"));
        // Topic names are built from the requestid, here event:location/here/status.
        assertEquals("active", event("event:location/here/status"));

        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(fix(59.3268, 18.0717, 80, 1));
        // Idles so the first fix is fully handled before checking that it published no last event.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(EventBusManager.Companion.getStickyEvent(app, "event:location/here/last"));
        gps.simulateLocation(fix(59.3236, 18.0844, 10, 2));
        JSONObject last = new JSONObject(event("event:location/here/last"));
        assertEquals("59.3236", last.getString("lat"));
        assertEquals("18.0844", last.getString("lon"));
    }

    /**
     * second becomes elapsed-realtime nanoseconds, so fix(..., 1) and fix(..., 2) are one second
     * apart and the second is newer.
     */
    private static Location fix(double lat, double lon, float accuracy, int second) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        fix.setElapsedRealtimeNanos(second * 1_000_000_000L);
        return fix;
    }

    /**
     * Latitude 91 lies outside -90 to 90, so the geocoder reports it on the error topic of
     * requestid where instead of looking it up; the message shows both values as doubles.
     */
    @Test
    public void geocoderReportsCoordinatesItCannotLookUp() throws Exception {
        Activity screen = Host.start(null);

        assertTrue(Host.dispatch(screen, "{\"action\": \"system-component-geocoder\", \"parameter\": \"component://geocoder/lookup?requestid=where&lat=91&lon=10\"}"));

        assertEquals("Invalid coordinates: 91.0, 10.0", event("event:geocoder/where/error"));
    }
}
