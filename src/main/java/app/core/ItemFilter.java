package app.core;

import se.lanteno.taltetro.Action;

/**
 * A context that handles some view actions itself instead of starting a new activity for them.
 */
public interface ItemFilter {

    /**
     * True when the action is not to be opened in a new activity.
     */
    boolean rejects(Action action);

    /**
     * Handles a rejected action; the result is returned as the action's result.
     */
    boolean accepts(Action action);
}
