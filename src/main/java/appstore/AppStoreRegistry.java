package appstore;

import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.storage.AppDirectories;

/**
 * Knows the apps kept on the device and the content sources that list them.
 */
public abstract class AppStoreRegistry {

    private static final Set sources = new HashSet();

    public static synchronized void register(AppStoreContentSource source) {
        sources.add(source);
    }

    public static synchronized void unregister(AppStoreContentSource source) {
        sources.remove(source);
    }

    /**
     * Calls onStop on every registered source.
     */
    public static void notifyChanged() {
        Set current;
        synchronized (AppStoreRegistry.class) {
            current = new HashSet(sources);
        }
        for (Object source : current) {
            ((AppStoreContentSource) source).onStop();
        }
    }

    /**
     * The names of the apps that have a directory, so they can be switched to.
     */
    public static Set<String> getAppNames(Context context) {
        Set<String> names = new HashSet<>();
        File[] dirs = AppDirectories.getAppsRoot(context).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    names.add(dir.getName());
                }
            }
        }
        return names;
    }
}
