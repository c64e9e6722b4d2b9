package app.core;

import se.lanteno.taltetro.R;

public abstract class ResIdsA {
    /**
     * The large-screen flag, the same resource as BoolIds.isTablet.
     */
    public static final int resId = R.bool.isTablet;
}
