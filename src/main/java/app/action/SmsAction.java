/*
 * Opens the SMS app through a view intent with an sms URI built from the parameter. URL handling
 * is offered only when the device can send SMS.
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
 * Send an SMS or open the default SMS app
 * <p><b>Parameter</b>: The SMS recipient</p>
 */
public class SmsAction extends AbstractActionHandler {
    private static final Set SMS_SCHEMES = SetUtils.setOf("sms");
    
    @Override
    public Set getHandledActions() {
        return SMS_SCHEMES;
    }

    @Override
    public boolean handleUrl(Context context, String action) {
        return SMS_SCHEMES.contains(action) && IntentAvailability.canSendSms(context);
    }

    @Override
	protected boolean perform(Context context, Action action) {
	    // The recipient is appended as is, so 5551234 gives sms:5551234, and success is reported
	    // once the launch is requested.
	    IntentLauncher.launchIntent(context, Intent.ACTION_VIEW, Uri.parse("sms:" + action.getParameter()));
	    return true;
	}
}
