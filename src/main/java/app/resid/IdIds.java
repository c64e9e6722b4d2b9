package app.resid;

import se.lanteno.taltetro.R;

/**
 * View and menu item ids of the map pages, taken from the generated R.
 */
public abstract class IdIds {
    public static final int firstId = R.id.firstId;
    public static final int secondId = R.id.secondId;
    public static final int thirdId = R.id.thirdId;
    public static final int fourthId = R.id.fourthId;
    public static final int fifthId = R.id.fifthId;
}
