package app.core;

public abstract class ThemeAttrs {
    /**
     * Resolved against the current theme in ViewUtils.getActionBarSize.
     */
    public static final int actionBarSize = 2130968581;
}
