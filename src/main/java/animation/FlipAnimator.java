/*
 * Flips a ViewAnimator in two halves: the shown child turns edge-on about its vertical axis, then
 * the next child is shown and turns back flat.
 */
package animation;

import android.view.View;
import android.widget.ViewAnimator;

/**
 * Turns a two-faced ViewAnimator over: the shown face rotates away, then the next face rotates
 * in.
 */
public abstract class FlipAnimator {

    public enum Direction { LEFT_RIGHT }

    /**
     * Applies to each half, so a whole flip takes 400 ms.
     */
    private static final long HALF_DURATION_MS = 200;

    public static void flip(final ViewAnimator animator, Direction direction) {
        final View current = animator.getCurrentView();
        if (current == null) {
            return;
        }
        current.animate().rotationY(90f).setDuration(HALF_DURATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                current.setRotationY(0f);
                animator.showNext();
                View next = animator.getCurrentView();
                // Starting at -90 makes the new face continue the same turn from edge-on.
                next.setRotationY(-90f);
                next.animate().rotationY(0f).setDuration(HALF_DURATION_MS).start();
            }
        }).start();
    }
}
