/*
 * Handles the "register-push" action by storing a registered flag in FcmPreferences and then
 * asking PushRegistration to fetch a token and register it.
 */
package app.push.commands;

import android.content.Context;

import se.lanteno.taltetro.Action;

import app.action.AbstractActionHandler;
import app.action.BackendRequestHandler;

import app.push.FcmPreferences;
import app.push.PushRegistration;

import app.util.SetUtils;

import java.util.Set;

public class RegisterPushCommand extends AbstractActionHandler implements BackendRequestHandler
{
    private static final Set<String> commandNames = SetUtils.setOf( new String[]{ "register-push" } );

    @Override
    public Set<String> getHandledActions()
    { return commandNames; }

    @Override
    protected boolean perform( Context ctx, Action action )
    {
        FcmPreferences.setRegistered( ctx, Boolean.TRUE );
        // The flag is already saved before this call, and the application context is passed
        // instead of ctx, so the call does not keep a narrower context.
        PushRegistration.fetchTokenAndRegister( ctx.getApplicationContext(), true );
        return true;
    }

}
