/*
 * Keeps one shared registry, built once in the private constructor, that maps names to Transition
 * implementations. Callers look one up with get and call play with the outgoing and incoming
 * views. Once either registered transition has finished, from is gone and to is visible at full
 * alpha.
 */
package transitions;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Named transitions from one shown view to another. "fade" cross-fades; "empty", and any name
 * not registered, swaps the views at once.
 */
public class Transitions {

    public interface Transition {
        /**
         * Hides from and shows to. Reverse plays the animation backwards where that differs.
         */
        void play(View from, View to, boolean reverse);
    }

    private static final long DURATION_MS = 300;

    public static final Transitions registry = new Transitions();

    private final Map transitions = new HashMap();

    private Transitions() {
        // Reverse is ignored, because there is nothing to play backwards.
        Transition empty = new Transition() {
            @Override
            public void play(View from, View to, boolean reverse) {
                from.setVisibility(View.GONE);
                to.setAlpha(1f);
                to.setVisibility(View.VISIBLE);
            }
        };
        transitions.put("empty", empty);
        transitions.put("fade", new Transition() {
            @Override
            public void play(final View from, View to, boolean reverse) {
                to.setAlpha(0f);
                to.setVisibility(View.VISIBLE);
                // Both animations start together and run for 300 ms, so the two views overlap
                // during the cross-fade.
                to.animate().alpha(1f).setDuration(DURATION_MS).start();
                from.animate().alpha(0f).setDuration(DURATION_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        from.setVisibility(View.GONE);
                        // Alpha is restored after the view is hidden, so the view is fully opaque
                        // the next time it is shown without an animation.
                        from.setAlpha(1f);
                    }
                }).start();
            }
        });
    }

    public Transition get(String name) {
        Transition transition = name != null ? (Transition) transitions.get(name) : null;
        return transition != null ? transition : (Transition) transitions.get("empty");
    }
}
