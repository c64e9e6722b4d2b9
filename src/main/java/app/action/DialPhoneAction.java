/*
 * Opens the phone dialer for the "phone" action, using the parameter as the number.
 */
package app.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Set;

import app.core.IntentAvailability;
import se.lanteno.taltetro.Action;
import app.util.IntentLauncher;

public class DialPhoneAction extends AbstractActionHandler {

    private static final Set ACTION_NAMES = app.util.SetUtils.setOf(new String[]{"phone"});

    @Override
    public Set getHandledActions() {
        return ACTION_NAMES;
    }

    @Override
    public boolean handleUrl(Context context, String url) {
        // Unlike the base check, the URL is claimed only when IntentAvailability.canCall reports
        // the device can call.
        return ACTION_NAMES.contains(url) && IntentAvailability.canCall(context);
    }

    @Override
    protected boolean perform(Context context, Action action) {
        // ACTION_DIAL fills in the dialer without placing a call; true is returned whatever the
        // launch does.
        IntentLauncher.launchIntent(context, Intent.ACTION_DIAL, Uri.parse("tel:" + action.getParameter()));
        return true;
    }
}
