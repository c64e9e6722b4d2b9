/*
 * Navigates back to a named view for the "return-to-view" action. The current activity first tries
 * to show the view itself. Otherwise it finishes with the view id in its result, so an earlier
 * screen can take over. A follow-up action is held in a static field until it is triggered.
 */
package app.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.TaltetroActivity;
import app.util.ActivityUtils;

public class ReturnToViewAction extends ViewAction {

    /**
     * Process-wide and shared by all instances. It holds at most one action, which each non-null
     * set replaces and which is cleared after it runs.
     */
    private static Action pendingAction;

    private static final Set ACTION_NAMES = app.util.SetUtils.setOf(new String[]{"return-to-view"});

    public static void setPendingAction(Action action) {
        // Null is ignored, so a call without a follow-up keeps any earlier pending action.
        if (action != null) {
            pendingAction = action;
        }
    }

    public static void triggerPendingAction(Context context) {
        if (pendingAction != null) {
            Logger.debug("trigger CompleteAction: %s", pendingAction.toString());
            pendingAction.execute(context);
            pendingAction = null;
        }
    }

    @Override
    public Set getHandledActions() {
        return ACTION_NAMES;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        return performWith(context, action, null);
    }

    @Override
    protected boolean performWith(Context context, Action action, Action nextAction) {
        Activity activity = ActivityUtils.findActivity(context);
        if (TextUtils.isEmpty(action.getParameter()) || activity == null) {
            return false;
        }
        setPendingAction(nextAction);
        String viewId;
        try {
            // The parameter may be JSON with a required "viewid" and an optional toast "message".
            // When reading it as JSON throws, the raw parameter itself is used as the view id.
            JSONObject json = action.getParameterJson();
            viewId = json.getString("viewid");
            String message = json.optString("message");
            if (!TextUtils.isEmpty(message))
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            viewId = action.getParameter();
        }

        if (activity instanceof TaltetroActivity && ((TaltetroActivity) activity).handleViewEvent(viewId)) {
            triggerPendingAction(activity);
            return true;
        }

        // A root activity is not finished, so the task is not emptied; the action still reports
        // success.
        if (activity.isTaskRoot())
            return true;

        Intent intent = new Intent();
        intent.putExtra("toViewId", viewId);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        return true;
    }
}
