package app.core;

import se.lanteno.taltetro.R;

public abstract class ResIdsB {
    /**
     * Colour of a switch thumb while unchecked.
     */
    public static final int resId = R.color.switchThumbUnchecked;
}
