/*
 * Finds the app's launch component and the package of the default home activity. It then hands the
 * count to the first badge whose supported launchers include that package. Only one badge provider
 * is registered. A missing launch intent, an unknown launcher and an exception from the badge all
 * surface as LauncherUnsupportedException.
 */
package app.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;

import app.launcher.LauncherBadge;

/**
 * Sets the app icon badge through the LauncherBadge that supports the current home launcher.
 */
public abstract class BadgeUtils {

    /**
     * Raw list whose elements are cast to LauncherBadge when iterated, so an element of another
     * type would fail with ClassCastException.
     */
    private static final List BADGES = Collections.singletonList(new LauncherBadgeProvider());

    /**
     * Throws LauncherUnsupportedException when the home launcher is unknown, no badge supports it
     * or the badge call fails.
     */
    public static void setBadgeCount(Context context, int count) throws LauncherUnsupportedException {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            throw new LauncherUnsupportedException("No launch intent for " + context.getPackageName());
        }
        ComponentName componentName = launchIntent.getComponent();

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo home = context.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Null when no home activity resolves; then no badge matches, and the final exception
        // message names the launcher as null.
        String launcher = home != null && home.activityInfo != null ? home.activityInfo.packageName : null;

        for (Object o : BADGES) {
            LauncherBadge badge = (LauncherBadge) o;
            if (launcher != null && badge.getSupportedLaunchers().contains(launcher)) {
                try {
                    badge.setBadgeCount(context, componentName, count);
                    // Stops at the first matching badge; later badges are not tried even when it
                    // fails, since the catch rethrows.
                    return;
                } catch (Exception e) {
                    throw new LauncherUnsupportedException("Could not set badge count", e);
                }
            }
        }
        throw new LauncherUnsupportedException("Launcher is not supported: " + launcher);
    }
}
