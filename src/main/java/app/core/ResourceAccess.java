package app.core;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.storage.LocalCache;
import app.storage.LocalCacheFactory;
import app.sync.GroupRegistry;
import app.sync.SyncManifest;

/**
 * Reads the app's data items from the local cache, where AssetBootstrap puts the bundled items
 * and sync puts the downloaded ones. An instance made with a group registers every item it is
 * asked for with that group, so the group's listener hears when one of them changes.
 */
public class ResourceAccess {

    private final Context context;
    private final String group;

    public ResourceAccess(Context context) {
        this(context, null);
    }

    public ResourceAccess(Context context, String group) {
        this.context = context;
        this.group = group;
    }

    /**
     * Replaces any listener registered earlier under the same group.
     */
    public static void registerListener(Context context, MessagesListener listener, String group) {
        GroupRegistry.register(context, listener, group);
    }

    public static void unregisterListener(Context context, String group) {
        GroupRegistry.unregister(context, group);
    }

    /**
     * Adds the item to the group without reading it.
     */
    public static void watchResource(Context context, String group, String name) {
        GroupRegistry.queueRegistration(context, group, name);
    }

    public boolean isAvailable(String name) {
        watch(name);
        return getCache().exists(context, name);
    }

    /**
     * Images come in the best scaled variant present for the screen density.
     */
    public InputStream openStream(String name) throws FileNotFoundException {
        watch(name);
        return getCache().read(context, name, true);
    }

    public String readString(String name) throws IOException {
        InputStream in = openStream(name);
        try {
            return IoUtils.readString(in);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public Uri getUri(String name) throws FileNotFoundException {
        watch(name);
        LocalCache cache = getCache();
        return cache.getUri(context, cache.getPath(context, name));
    }

    public File getFile(String name) throws FileNotFoundException {
        return new File(getUri(name).getPath());
    }

    /**
     * The etag the sync manifest holds for the item, or null when it has none.
     */
    public String readManifestEntry(String name) {
        return SyncManifest.load(context).getEntryEtag(name);
    }

    private LocalCache getCache() {
        return LocalCacheFactory.getCache(context);
    }

    private void watch(String name) {
        if (group != null && name != null) {
            GroupRegistry.queueRegistration(context, group, name);
        }
    }
}
