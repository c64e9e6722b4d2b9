/*
 * Handles the "switch-app" action by starting a SwitchAppTask on the thread-pool executor for the
 * app identifier in the action's parameter. It reports the action as handled without waiting for
 * the switch.
 */
package appcontrol;

import android.content.Context;
import android.os.AsyncTask;

import app.util.SetUtils;

import java.util.Set;

import app.action.AbstractActionHandler;

import se.lanteno.taltetro.Action;

/**
 * Provides an {@link AbstractActionHandler} implementation for handling action parameterized with
 * application identifier for switch.
 */
public class SwitchAppAction extends AbstractActionHandler {

    @Override
    public Set getHandledActions() {
        return SetUtils.setOf(new String[]{"switch-app"});
    }

    @Override
    protected boolean perform(Context applicationContext, Action action) {
        String app = action.getParameter();
        AsyncTask task = new SwitchAppTask(app, applicationContext);
        // The task needs no arguments, because the target app is given to its constructor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return true;
    }

}
