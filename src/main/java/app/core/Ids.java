package app.core;

import se.lanteno.taltetro.R;

/**
 * Ids given to views created in code, taken from the generated R.
 */
public abstract class Ids {
    public static final int emptyMessage = R.id.emptyMessage;
}
