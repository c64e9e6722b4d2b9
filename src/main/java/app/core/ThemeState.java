package app.core;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Remembers whether the device is in dark mode, so the theme loader picks "darktheme".
 */
public abstract class ThemeState {

    private static boolean darkMode;

    public static boolean isDarkMode() {
        return darkMode;
    }

    /**
     * Reads the night mode of the current configuration.
     */
    public static void update(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        darkMode = nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
