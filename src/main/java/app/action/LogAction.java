/*
 * Registers the log action name, and perform does no work of its own for it.
 */
package app.action;

import android.content.Context;

import java.util.Set;

import app.util.SetUtils;
import se.lanteno.taltetro.Action;

public class LogAction extends AbstractActionHandler {
	private static final Set ACTIONS = SetUtils.setOf(
	        "log");
	
	@Override
	public Set getHandledActions() {
		return ACTIONS;
	}

	@Override
	protected boolean perform(Context context, Action action) {
        // Nothing to do; the action always succeeds
		return true;
	}
}
