/*
 * Handles the set-badge-count action by parsing the parameter as an integer and handing it to the
 * badge utility. Success is reported even when the launcher has no badge support.
 */
package app.action;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import app.badge.BadgeUtils;
import app.badge.LauncherUnsupportedException;
import app.util.SetUtils;
import se.lanteno.taltetro.Action;

public class BadgeCountAction extends AbstractActionHandler {
    private static final String TAG = "l0";
    private static final Set ACTIONS = SetUtils.setOf("set-badge-count");

    @Override
    public Set getHandledActions() {
        return ACTIONS;
    }
    
    @Override
    protected boolean perform(Context context, Action action) {
        boolean status = false;
        try {
            // A parameter such as "5" gives 5, while a null, empty or non-numeric parameter throws
            // NumberFormatException and the action fails.
            int number = Integer.parseInt(action.getParameter());
            BadgeUtils.setBadgeCount(context, number);
            status = true;
        } catch (NumberFormatException ex) {
            Log.e(TAG, "Could not resolve badge count value from parameter: " + action.getParameter());
            status = false;
        } catch (LauncherUnsupportedException ex) {
            Log.d(TAG, "Launcher is not supported.");
            // An unsupported launcher still counts as success, so only an unparsable count makes
            // perform return false.
            status = true; // we will ignore it and proceed.
        }
        return status;
    }
}
