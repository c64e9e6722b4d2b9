package app.core;

import se.lanteno.taltetro.R;

public abstract class BoolIds {
    /**
     * True only in the large-screen resource configuration.
     */
    public static final int isTablet = R.bool.isTablet;
}
