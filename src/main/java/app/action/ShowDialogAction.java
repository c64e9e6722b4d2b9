/*
 * Shows a message dialog whose text is the parameter and gives the dialog the follow-up action, if
 * there is one, instead of running it here.
 */
package app.action;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.Set;

import app.dialog.MessageDialog;
import app.util.SetUtils;
import se.lanteno.taltetro.Action;

/**
 * Show a dialog with a simple message
 * <p><b>Parameter</b>: The message to show</p>
 */
public class ShowDialogAction extends ViewAction {
    private static final String TAG = "p0";
    private static final Set ACTIONS = SetUtils.setOf(
            "show-dialog");

    @Override
	public Set getHandledActions() {
		return ACTIONS;
	}

    @Override
	protected boolean perform(Context context, Action action) {
		return performWith(context, action, null);
	}
	
	@Override
	protected boolean performWith(Context context, Action action, Action terminalAction) {
		boolean status = false;
		
		// Showing a fragment dialog needs a FragmentActivity's support fragment manager; any other
		// context only logs a warning and returns false.
		if (context instanceof FragmentActivity) {
    		    MessageDialog messageDialog = MessageDialog.newInstance(action.getParameter());
    		    // terminalAction is null when this is called through perform, which leaves the
    		    // dialog with no follow-up.
    		    messageDialog.setAction(terminalAction);
    		    messageDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "messageDialog");
    		    status = true;
		} else {
		    Log.w(TAG, "Dialogs requires context to be instance of FragmentActivity");
		}
	    
	    return status;
	}
}
