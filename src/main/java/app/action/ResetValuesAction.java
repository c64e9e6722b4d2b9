/*
 * Clears stored form values, either for the key given as the parameter or for all keys, then
 * broadcasts the change to listening receivers.
 */
package app.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Set;

import app.form.ChannelReceiver;
import app.form.FormPreferences;
import se.lanteno.taltetro.Action;

public class ResetValuesAction extends AbstractActionHandler {

    private static final Set ACTION_NAMES = app.util.SetUtils.setOf(new String[]{"reset-values"});

    @Override
    public Set getHandledActions() {
        return ACTION_NAMES;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        if (!TextUtils.isEmpty(action.getParameter())) {
            FormPreferences.remove(context, action.getParameter());
            // The broadcast action is the ChannelReceiver class name, "-" and the parameter; for
            // example, "x" gives "<class name>-x". An empty parameter clears everything and uses
            // "-ALL".
            context.sendBroadcast(new Intent(ChannelReceiver.class.getName() + "-" + action.getParameter()));
            return true;
        } else {
            FormPreferences.clearAll(context);
            context.sendBroadcast(new Intent(ChannelReceiver.class.getName() + "-ALL"));
            return true;
        }
    }
}
