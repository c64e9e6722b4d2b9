/*
 * Handles the "unregister-push" action by storing a not-registered flag in FcmPreferences and then
 * calling PushRegistration.unregister.
 */
package app.push.commands;

import android.content.Context;

import se.lanteno.taltetro.Action;

import app.action.AbstractActionHandler;

import app.push.FcmPreferences;
import app.push.PushRegistration;

import app.util.SetUtils;

import java.util.Set;

public class UnregisterPushCommand extends AbstractActionHandler
{
    private static final Set<String> commandNames = SetUtils.setOf( new String[]{ "unregister-push" } );

    @Override
    public Set<String> getHandledActions()
    { return commandNames; }

    @Override
    protected boolean perform( Context ctx, Action action )
    {
        // The flag is cleared before unregistering, and perform reports success whatever
        // unregister does.
        FcmPreferences.setRegistered( ctx, Boolean.FALSE );
        PushRegistration.unregister( ctx );
        return true;
    }

}
