package app.core;

import se.lanteno.taltetro.R;

public abstract class ResIdsC {
    /**
     * Dimension resource id, read with getDimensionPixelSize.
     */
    public static final int menuRowHeight = R.dimen.menuRowHeight;
}
