/*
 * Adds an entry point that carries a follow-up action alongside the action being handled.
 */
package app.action;

import android.content.Context;
import android.text.TextUtils;

import se.lanteno.taltetro.Action;

public abstract class ViewAction extends AbstractActionHandler {

    public final boolean dispatch(Context context, Action action, Action nextAction) {
        // Uses the same name check as handleRequest, but routes to performWith with the follow-up
        // action.
        if (action != null && !TextUtils.isEmpty(action.getAction()) && getHandledActions().contains(action.getAction())) {
            return performWith(context, action, nextAction);
        }
        return false;
    }

    protected abstract boolean performWith(Context context, Action action, Action nextAction);
}
