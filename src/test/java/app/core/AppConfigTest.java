/*
 * Loads the config from the shipped assets, stores an app switch over it from an event-switch URI,
 * then clears it, checking the built URLs and the change listener at each stage.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The backend URLs built from the shipped baseurl, and from what an app switch stores over it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void urlsFollowBaseUrlAndTheAppSwitchedTo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String shipped = "http://127.0.0.1:8080/rest/groups/taltetro/apps/taltetro";
        AppConfig config = AppConfig.load(app);
        // An empty item name still gets the trailing slash after "/data".
        assertEquals(shipped + "/data/", config.getDataItemUrl(""));
        // The object path is appended as given, its leading slash included.
        assertEquals(shipped + "/dataobjects/items", config.getDataObjectUrl("/items"));
        assertEquals(shipped + "/statistics", config.getStatisticsUrl());

        // as SwitchAppTask stores it: the host alone, without the port
        int[] told = new int[1];
        AppConfig.addListener(() -> told[0]++);
        // Only group, app and hostname change the URL; the shipped port 8080 stays.
        AppConfig.storeFromUri(app, "event-switch://?username=u&password=p&group=g2&app=other&hostname=10.0.2.2");
        config = AppConfig.load(app);
        // The item name is not encoded again, so "%20" passes through unchanged.
        assertEquals("http://10.0.2.2:8080/rest/groups/g2/apps/other/data/a%20b.json",
                config.getDataItemUrl("a%20b.json"));
        // loadFromAssets ignores what is stored.
        assertEquals(shipped + "/data", AppConfig.loadFromAssets(app).getDataUrl());

        AppConfig.clearPreferences(app);
        assertEquals(shipped, AppConfig.load(app).getAppUrl());
        // The listener ran twice: once for the store and once for the clear.
        assertEquals(2, told[0]);
    }
}
