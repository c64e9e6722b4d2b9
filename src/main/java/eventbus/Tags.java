package eventbus;

import se.lanteno.taltetro.R;

/**
 * View tag keys, taken from the generated R.
 */
public abstract class Tags {
    public static final int POSITION = R.id.positionTag;
}
