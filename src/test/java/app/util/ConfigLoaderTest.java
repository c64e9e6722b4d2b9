/*
 * Writes a root.json with several sections and a theme.json default before each test, then reads
 * sections through ConfigLoader by name, optionally under a key, merged over the default file.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ResourceAccess;
import app.storage.LocalCacheFactory;

/**
 * Configuration sections read from the root.json data item, over a default file where one is given.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    private ResourceAccess resources;

    @Before
    public void writeItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // root.json holds a theme object, a darktheme with its theme under a key, linkhandler
        // rules under a key and a top-level eventlisteners array; theme.json gives a second
        // colors.a, a colors.b and fonts.
        write(app, "root.json", "{\"theme\": {\"colors\": {\"a\": \"#111111\"}, \"android\": {}},"
                + " \"darktheme\": {\"theme\": {\"colors\": {\"a\": \"#000000\"}}},"
                + " \"linkhandler\": {\"rules\": [{\"pattern\": \"x\"}]}, \"eventlisteners\": [{\"topic\": \"t\"}]}");
        write(app, "theme.json", "{\"colors\": {\"a\": \"#ffffff\", \"b\": \"#222222\"}, \"fonts\": {}}");
        resources = new ResourceAccess(app);
    }

    @Test
    public void sectionIsMergedOverTheDefaultFile() throws Exception {
        // The merge goes deep: colors.a comes from the section, colors.b and fonts from
        // theme.json, and android, which the file lacks, from the section.
        assertEquals("{\"colors\":{\"a\":\"#111111\",\"b\":\"#222222\"},\"fonts\":{},\"android\":{}}",
                ConfigLoader.loadMergedObject("theme", "theme.json", resources).toString());
        // Under the "theme" key of darktheme only the section's colors come back; theme.json's b
        // is not added.
        assertEquals("{\"colors\":{\"a\":\"#000000\"}}",
                ConfigLoader.loadMergedObjectForKey("darktheme", "theme.json", resources, "theme").toString());
        // With no such section, the default file comes back as it is.
        assertEquals("{\"colors\":{\"a\":\"#ffffff\",\"b\":\"#222222\"},\"fonts\":{}}",
                ConfigLoader.loadMergedObject("nosection", "theme.json", resources).toString());
        // A null default file reads the section alone.
        assertEquals("x", ConfigLoader.loadMergedArrayForKey("linkhandler", null, resources, "rules")
                .getJSONObject(0).getString("pattern"));
        assertEquals("t", ConfigLoader.loadMergedArray("eventlisteners", null, resources).getJSONObject(0).getString("topic"));
    }

    @Test
    public void missingSectionsGiveEmptyConfiguration() throws Exception {
        // A missing section with no default gives an empty object, not null.
        assertEquals(0, ConfigLoader.loadMergedObject("backends", null, resources).length());
        // A key absent from the section gives an empty object even when a default file is named.
        assertEquals(0, ConfigLoader.loadMergedObjectForKey("darktheme", "theme.json", resources, "android").length());
        assertEquals(0, ConfigLoader.loadMergedArray("eventlisteners2", null, resources).length());
        assertEquals(0, ConfigLoader.loadMergedArrayForKey("linkhandler", null, resources, "other").length());
        // loadConfigArray, unlike the loadMerged methods, gives null for a missing section.
        assertNull(ConfigLoader.loadConfigArray("localizationprefixes", null, resources));
    }

    /**
     * Writes the JSON as UTF-8 into the local cache, where the ResourceAccess made above reads it.
     */
    private static void write(Application app, String name, String json) throws Exception {
        LocalCacheFactory.getCache(app).write(app, name, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }
}
