package app.core;

import se.lanteno.taltetro.R;

/**
 * Styles and themes, taken from the generated R.
 */
public abstract class StyleIds {
    public static final int themeDefault = R.style.AppTheme_Dialog;
    /**
     * Also serves as a window animation style.
     */
    public static final int themeFullscreen = R.style.AppTheme_Fullscreen;
    public static final int themeTranslucent = R.style.AppTheme_Translucent;
}
