/*
 * Opens a compose screen in the default email app through a SENDTO intent with a mailto URI built
 * from the parameter. URL handling is offered only when the device can send email.
 */
package app.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Set;

import app.core.IntentAvailability;
import app.util.IntentLauncher;
import app.util.SetUtils;
import se.lanteno.taltetro.Action;

/**
 * Send email via the device's default email application
 * <p><b>Parameter</b>: The mail recipient</p>
 */
public class EmailAction extends AbstractActionHandler {
    private static final Set ACTIONS = SetUtils.setOf("email");

    @Override
    public Set getHandledActions() {
        return ACTIONS;
    }

    @Override
    public boolean handleUrl(Context context, String action) {
        return ACTIONS.contains(action) && IntentAvailability.canSendEmail(context);
    }

    @Override
	protected boolean perform(Context context, Action action) {
	    IntentLauncher.launchIntent(context, Intent.ACTION_SENDTO, Uri.parse("mailto:" + action.getParameter()));
	    return true;
	}
}
