package app.resid;

import se.lanteno.taltetro.R;

/**
 * Fragment animations. The initializers are compile-time constants, so they are inlined into
 * classes that use them.
 */
public abstract class AttrIds {
    public static final int firstId = R.anim.fade_in;
    public static final int secondId = R.anim.fade_out;
}
