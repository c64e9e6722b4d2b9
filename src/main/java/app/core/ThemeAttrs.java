package app.core;

import se.lanteno.taltetro.R;

public abstract class ThemeAttrs {
    /**
     * Resolved against the current theme in ViewUtils.getActionBarSize.
     */
    public static final int actionBarSize = R.attr.actionBarSize;
    /**
     * Toolbar height, resolved in PageFragment.applyThemePadding. The app theme sets it to the
     * action bar size.
     */
    public static final int toolbarSize = R.attr.toolbarSize;
}
