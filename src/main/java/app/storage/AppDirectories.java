package app.storage;

import android.content.Context;

import java.io.File;

import appstore.AppStoreRegistry;

/**
 * Per-app directories for switchable apps: the backup of an app's data directory, and a cache
 * directory of files belonging to that app.
 */
public abstract class AppDirectories {

    private static final String APPS_DIR = "taltetro/apps";

    public static File getAppsRoot(Context context) {
        return new File(context.getFilesDir(), APPS_DIR);
    }

    /**
     * The directory the app's data is kept in while another app is active.
     */
    public static File getAppDirectory(Context context, String app) {
        return new File(getAppsRoot(context), app);
    }

    public static File getAppFilesDirectory(Context context, String app) {
        return new File(context.getCacheDir(), APPS_DIR + File.separator + app);
    }

    /**
     * Empties the app's files directory, so the app starts from a clean state.
     */
    public static void resetAppDirectory(Context context, String app) {
        File[] files = getAppFilesDirectory(context, app).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Tells the app sources that the set of apps changed.
     */
    public static void removeApp(Context context, String app) {
        AppStoreRegistry.notifyChanged();
    }
}
