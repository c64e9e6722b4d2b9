/*
 * Closes the current screen for the "back" and "dismiss-view" actions and can hand a follow-up
 * action back to the previous screen.
 */
package app.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.TaltetroActivity;
import app.util.ActivityUtils;

public class DismissViewAction extends ViewAction {

    private static final Set ACTION_NAMES = app.util.SetUtils.setOf(new String[]{"back", "dismiss-view"});

    @Override
    public Set getHandledActions() {
        return ACTION_NAMES;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        // Handled directly, there is no follow-up action, so no extra is attached.
        return performWith(context, action, null);
    }

    @Override
    protected boolean performWith(Context context, Action action, Action nextAction) {
        Activity activity = ActivityUtils.findActivity(context);
        if (activity instanceof TaltetroActivity) {
            Intent intent = new Intent();
            if (nextAction != null) {
                // The follow-up travels as the "backaction" extra of the result intent, so Action
                // must be storable as an Intent extra.
                intent.putExtra("backaction", nextAction);
            }
            ((TaltetroActivity) activity).setResult(Activity.RESULT_OK, intent);
            ((TaltetroActivity) activity).onBackPressed();
            // Returns false when the context does not lead to a TaltetroActivity.
            return true;
        }
        return false;
    }
}
