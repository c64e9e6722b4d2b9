package app.launcher;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Sets the badge count on the app icon for the launchers named by getSupportedLaunchers.
 */
public interface LauncherBadge {

    /**
     * Package names of the launchers this badge can be shown on.
     */
    List getSupportedLaunchers();

    void setBadgeCount(Context context, ComponentName componentName, int badgeCount);
}
