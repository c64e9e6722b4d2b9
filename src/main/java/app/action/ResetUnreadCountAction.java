/*
 * Resets unread tracking for the group named by the action parameter, using the shared
 * ReadTracker.
 */
package app.action;

import android.content.Context;
import android.text.TextUtils;

import java.util.Set;

import app.core.ReadTracker;
import se.lanteno.taltetro.Action;

public class ResetUnreadCountAction extends AbstractActionHandler {

    private static final Set ACTION_NAMES = app.util.SetUtils.setOf(new String[]{"reset-unread-count"});

    @Override
    public Set getHandledActions() {
        return ACTION_NAMES;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        // A missing or empty group name does nothing and returns false.
        if (!TextUtils.isEmpty(action.getParameter())) {
            ReadTracker.getInstance(context).refreshGroup(action.getParameter());
            return true;
        }
        return false;
    }
}
