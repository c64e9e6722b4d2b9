package app.core;

import se.lanteno.taltetro.R;

/**
 * View animations, taken from the generated R.
 */
public abstract class AnimIds {
    public static final int popupHide = R.anim.popup_hide;
    public static final int popupShow = R.anim.popup_show;
}
