/*
 * Relaunches the app from its launcher entry point for the "restart" action; restartApp can also
 * be called directly.
 */
package app.action;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

import se.lanteno.taltetro.Action;

public class RestartAction extends AbstractActionHandler {

    private static final Set ACTION_NAMES = app.util.SetUtils.setOf(new String[]{"restart"});

    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // CLEAR_TASK wipes the existing task, so the app starts from a fresh back stack. It only
        // takes effect together with NEW_TASK, which package launch intents carry.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addCategory("se.lanteno.taltetro.category.RELOAD");
        context.startActivity(intent);
    }

    @Override
    public Set getHandledActions() {
        return ACTION_NAMES;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        RestartAction.restartApp(context);
        return true;
    }
}
