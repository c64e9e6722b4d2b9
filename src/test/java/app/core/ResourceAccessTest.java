/*
 * Starts each test from a fresh process state and a bootstrapped store, then reads items through
 * ResourceAccess, including the density variant of an image, and checks that a group listener
 * hears of changes only to items that group read or watches, until it is unregistered.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.content.ContentModificationStore;
import app.storage.LocalCacheFactory;
import se.lanteno.taltetro.StartApp;
import app.sync.GroupRegistry;

/**
 * The data items as the bootstrap and sync leave them, and the group listeners told when one of
 * the items a group read changes, as sync broadcasts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceAccessTest {

    private Application app;

    @Before
    public void bootstrap() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartApp.freshProcess();
        ContentModificationStore.init(app); // as TalteTroInitializer does at process start
        AssetBootstrap.bootstrap(app, false);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void readsTheBundledItemsAndTheScaledImageForTheScreen() throws Exception {
        ResourceAccess resources = new ResourceAccess(app);
        assertTrue(resources.readString("root.json").contains("\"action\""));
        // The manifest entry for root.json reads "1".
        assertEquals("1", resources.readManifestEntry("root.json"));
        assertFalse(resources.isAvailable("missing.json"));
        // A missing item is reported by isAvailable and throws FileNotFoundException on read
        // rather than giving an empty string.
        try {
            resources.readString("missing.json");
            fail();
        } catch (FileNotFoundException expected) {
        }

        // Both variants are written into the local cache, so the choice below rests on the density
        // alone.
        write("logo.png", "1x");
        write("logo@2x.png", "2x");
        try (InputStream in = resources.openStream("logo.png")) {
            assertEquals("2x", IoUtils.readString(in));
        }
        // getFile resolves to the variant too, not to the asked-for name.
        assertEquals("logo@2x.png", resources.getFile("logo.png").getName());
    }

    @Test
    public void groupListenerHearsOfChangesToTheItemsItRead() throws Exception {
        List<String> heard = new ArrayList<>();
        ResourceAccess.registerListener(app, heard::add, "page");
        // Reading through an access made for "page" records root.json as one of the group's items;
        // watchResource adds theme.json without reading it.
        new ResourceAccess(app, "page").readString("root.json");
        ResourceAccess.watchResource(app, "page", "theme.json");

        // the group's items are stored on a worker thread
        for (long end = System.currentTimeMillis() + 5000; heard.isEmpty() && System.currentTimeMillis() < end; ) {
            GroupRegistry.broadcastChanges(app, new String[]{"theme.json"}, new String[0]);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("page", heard.get(0));

        heard.clear();
        // home.json is not among the group's items, so no listener is told.
        GroupRegistry.broadcastChanges(app, new String[]{"home.json"}, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
        // A name in the second array counts as well: root.json, read earlier, reaches the listener
        // once.
        GroupRegistry.broadcastChanges(app, null, new String[]{"root.json"});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());

        // After unregistering, a change to root.json reaches nobody.
        ResourceAccess.unregisterListener(app, "page");
        GroupRegistry.broadcastChanges(app, new String[]{"root.json"}, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
    }

    /**
     * Writes the text as UTF-8 bytes into the local cache under the given name, where
     * ResourceAccess reads it.
     */
    private void write(String name, String text) throws Exception {
        LocalCacheFactory.getCache(app).write(app, name, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }
}
