package app.shell;

import android.app.Activity;
import android.content.Context;

/**
 * Window animations for a page opened in a new activity, chosen by the action's "animation":
 * "alpha" fades, "left" slides in from the left, "none" opens without animation. Other names, or
 * a context that is no Activity, keep the default animation.
 */
public final class PageTransitions {

    public static final PageTransitions INSTANCE = new PageTransitions();

    private PageTransitions() {
    }

    public void applyOpenTransition(String animation, Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if ("alpha".equals(animation)) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if ("left".equals(animation)) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if ("none".equals(animation)) {
            activity.overridePendingTransition(0, 0);
        }
    }
}
