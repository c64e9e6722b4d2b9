package app.core;

import se.lanteno.taltetro.R;

/**
 * Keys for View.setTag(int, Object), taken from the generated R.
 */
public abstract class TagIds {
    public static final int pagingIndicators = R.id.pagingIndicators;
}
