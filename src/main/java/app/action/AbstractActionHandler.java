/*
 * Base for link handlers that run an action only when its name is in the set the subclass returns
 * from getHandledActions.
 */
package app.action;

import android.content.Context;
import android.text.TextUtils;

import app.core.LinkHandler;
import se.lanteno.taltetro.Action;

public abstract class AbstractActionHandler implements LinkHandler {

    @Override
    public final boolean handleRequest(Context context, Action action) {
        // A null action or an empty action name returns false and never reaches perform.
        if (action != null && !TextUtils.isEmpty(action.getAction()) && getHandledActions().contains(action.getAction()))
            return perform(context, action);
        return false;
    }

    @Override
    public boolean handleUrl(Context context, String url) {
        return getHandledActions().contains(url);
    }

    protected abstract boolean perform(Context context, Action action);
}
