/*
 * Dismisses the dialog fragment registered under the tag dialog in the activity's support fragment
 * manager, and returns whether such a dialog was found.
 */
package app.action;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Set;

import app.util.SetUtils;
import se.lanteno.taltetro.Action;

/**
 * Dismiss the open dialog window
 *
 */
public class DismissDialogAction extends AbstractActionHandler {
    private static final Set ACTIONS = SetUtils.setOf(
            "dismiss-dialog");
    
    @Override
    public Set getHandledActions() {
        return ACTIONS;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        // Only a FragmentActivity has a support fragment manager, so any other context returns
        // false without touching dialogs.
        if (context instanceof FragmentActivity) {
            return dismissDialog((FragmentActivity)context);
        } else {
            return false;
        }
    }

    public static boolean dismissDialog(FragmentActivity activity) {
        // Lookup uses the fixed tag dialog. A fragment under another tag, or a non-dialog fragment
        // with this tag, leaves nothing dismissed and returns false.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment)fragment).dismiss();
            return true;
        } else {
            return false;
        }
    }
}
