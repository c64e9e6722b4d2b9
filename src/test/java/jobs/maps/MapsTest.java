package jobs.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import jobs.shell.Host;
import se.lanteno.taltetro.TaltetroActivity;

/** The views, component and cell MapsInitializer registers, and the geocoder component. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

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

    @Test
    public void mapViewsOpenWithAGoogleMap() throws Exception {
        Activity home = Host.start(null);
        String[][] views = {{"view-map", "map.ContentMapFragment"}, {"view-places", "map.MapSwitcherFragment"},
                {"view-placedetail", "map.SingleLocationMapFragment"}};
        for (String[] view : views) {
            TaltetroActivity page = (TaltetroActivity) Host.open(home,
                    "{\"action\": \"" + view[0] + "\", \"config\": \"config-about.json\", \"content\": \"home.json\"}");

            Fragment map = page.getFragment();
            assertEquals(view[0], view[1], map.getClass().getName());
            assertTrue(view[0], hasGoogleMap(map));
        }
    }

    private static boolean hasGoogleMap(Fragment fragment) {
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof SupportMapFragment || hasGoogleMap(child)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void locationStartIsAcknowledgedThenFailsWithoutPlayServices() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity screen = Host.start(null);

        assertTrue(Host.dispatch(screen, "{\"action\": \"system-component-location\", \"parameter\": \"component://location/start?requestid=here\"}"));

        assertEquals("active", event("event:location/here/status"));
        // The fused location provider is part of Google Play services, which this device lacks.
        assertEquals("9 Connection failed.", event("event:location/here/error"));
    }

    @Test
    public void geocoderReportsCoordinatesItCannotLookUp() throws Exception {
        Activity screen = Host.start(null);

        assertTrue(Host.dispatch(screen, "{\"action\": \"system-component-geocoder\", \"parameter\": \"component://geocoder/lookup?requestid=where&lat=91&lon=10\"}"));

        assertEquals("Invalid coordinates: 91.0, 10.0", event("event:geocoder/where/error"));
    }
}
