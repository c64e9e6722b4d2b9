/*
 * Decides once per application context whether the app runs as an instant app and caches the
 * answer in two static fields guarded by the class lock.
 */
package app.packages;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public abstract class InstantAppDetector {

    private static Context appContext;
    private static Boolean instantApp;

    public static synchronized boolean isInstantApp2(Context context) {
        Context appContext = context.getApplicationContext();

        if (InstantAppDetector.appContext != null
                && InstantAppDetector.instantApp != null
                && InstantAppDetector.appContext == appContext) {
            return instantApp;
        }

        // Cleared first so that, if the check below throws, the next call finds no cached answer
        // and retries.
        InstantAppDetector.instantApp = null;

        if (PlatformVersion.isAtLeastO()) {
            instantApp = appContext.getPackageManager().isInstantApp();
        } else {
            // Check if "com.google.android.instantapps.supervisor.InstantAppsRuntime" class is present.
            try {
                // Looks to current ClassLoader.
                context.getClassLoader()
                        .loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                instantApp = true;
            } catch (ClassNotFoundException ex) {
                instantApp = false;
            }
        }

        // Stored last, pairing the cache with the context that produced it; a different
        // application context forces a new check.
        InstantAppDetector.appContext = appContext;
        return instantApp;
    }
}
