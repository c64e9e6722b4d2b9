package jobs.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.content.ConfigRequest;
import app.content.Content;
import app.core.AppConfig;
import app.storage.AppDirectories;
import app.util.ConfigLoader;
import backend.BackendServer;
import jobs.shell.Host;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.switcher.content.AppStoreContentProvider;
import se.lanteno.taltetro.StartApp;

/**
 * switch-app moves the active app's items aside and brings back those of the app switched to,
 * stores the new app in the settings and syncs; remove-app drops an inactive app's items.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSwitchTest {

    @After
    public void stopBackend() throws Exception {
        Backend.stop();
    }

    @Test
    public void switchKeepsEachAppsItemsAndRemoveDropsThem() throws Exception {
        BackendServer server = Backend.server();
        String second = Backend.data("").replace("/apps/taltetro/", "/apps/second/");
        server.serve(Backend.data(""), new File("src/main/assets/taltetro/data"));
        // the second app, which the device has not seen: its root lists its home
        server.put(second + "root.json", "{\"action\":\"view-list\",\"title\":\"Second\",\"config\":\"config-home.json\",\"registerpush\":false}");
        server.put(second + "config-home.json", "{\"content\":\"home.json\",\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}]}");
        server.put(second + "home.json", "{\"items\":[{\"title\":\"Lemonade\"}]}");
        TaltetroActivity activity = Backend.start("{}");
        Backend.runServices();
        String home = Backend.read(activity, "home.json");

        // An app the backend doesn't know is not switched to.
        int asked = server.requests().size();
        StartApp.dispatch(activity, "{\"action\":\"switch-app\",\"parameter\":\"nowhere\"}");
        Backend.await(() -> server.requests().size() > asked);
        assertEquals("taltetro", AppConfig.load(activity).getApp());

        switchTo(activity, "second");
        assertEquals("second", AppConfig.load(activity).getApp());
        assertTrue(new File(AppDirectories.getAppDirectory(activity, "taltetro"), "home.json").exists());
        assertTrue(Backend.read(activity, "home.json").contains("Lemonade"));
        assertTrue(Host.shows(Backend.launch(null), "Lemonade"));

        switchTo(activity, "taltetro");
        assertEquals("taltetro", AppConfig.load(activity).getApp());
        assertEquals(home, Backend.read(activity, "home.json"));

        // The app list, a page's "contentprovider", holds the apps kept on the device.
        ConfigRequest apps = ConfigLoader.forProvider(activity, AppStoreContentProvider.class.getName());
        assertEquals("second", ((Content) apps.getContent("appstore://events?app=second")).toJson().getString("app_name"));

        // The removal ends on the main thread by telling the list.
        AtomicBoolean told = new AtomicBoolean();
        apps.register(key -> told.set(true));
        StartApp.dispatch(activity, "{\"action\":\"remove-app\",\"parameter\":\"second\"}");
        Backend.await(told::get);
        apps.unregister();
        assertTrue(told.get());
        assertFalse(apps.exists("appstore://events?app=second"));
    }

    /** Switches and runs the sync the switch starts once it is done. */
    private static void switchTo(Context context, String app) throws Exception {
        // Services started before, such as a launch's sync, are not the switch's.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        StartApp.dispatch(context, "{\"action\":\"switch-app\",\"parameter\":\"" + app + "\"}");
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Backend.runServices();
    }
}
