/*
 * Runs a list of child actions one after another. The list comes from the parameter as a JSON
 * array, or, if that fails, from text read through ResourceAccess using the parameter and then
 * parsed as JSON. Each step is built from its JSON with the parent's selection and content pair,
 * and inherits the title, the extra and, when it has no content of its own, the parent's content.
 * A step that fails to execute is logged, and the remaining steps still run.
 */
package app.action;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.Content;
import app.content.ContentPair;
import app.core.LinkHandler;
import app.core.ResourceAccess;
import app.util.SetUtils;
import se.lanteno.taltetro.Action;

/**
 * Execute a series of actions in order
 * <p><b>Parameter</b>: A JSON array of actions to perform in the order given. Each item
 * may contain a "content" object</p>
 */
public class SequenceAction extends AbstractActionHandler implements LinkHandler {
    private static final String TAG = "k0";

    private static final Set ACTIONS = SetUtils.setOf(
            "sequence");
    
    @Override
    public Set getHandledActions() {
        return ACTIONS;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        ResourceAccess fileAccess;
        JSONObject actionSpec;
        int i;
        Action actionObject;
        
        JSONArray actions;
        try {
            // Inline JSON is tried first; a JSONException sends the parameter to the
            // read-and-parse fallback instead.
            actions = action.getParameterArray();
        } catch (JSONException x) {
            try {
                fileAccess = new ResourceAccess(context);
                actions = new JSONArray(fileAccess.readString(action.getParameter()));
            } catch (JSONException parseError) {
                Log.e(TAG, "Could not resolve action parameter: " + action.getParameter());
                actions = null;
            } catch (IOException ioError) {
                Log.e(TAG, "Could not read data item: " + action.getParameter());
                actions = null;
            }
        }
        if (actions == null) {
            return false;
        }
        
        Content content = action.getContentObject(context);
        Content selection = action.getSelectionContent();
        // Built once and shared by every step, so all steps resolve their JSON against the same
        // selection and content.
        ContentPair contentPair = new ContentPair(selection, content);
        for (i = 0; i < actions.length(); i++) {
            try {
                // A step that is not a JSON object aborts the whole sequence with false, unlike a
                // step that only fails to execute.
                actionSpec = actions.getJSONObject(i);
            } catch (JSONException ex) {
                Log.e(TAG, "Could not resolve action for step " + i + " in sequence: " + actions);
                return false;
            }

            Action.ActionBuilder actionBuilder = new Action.ActionBuilder().fromJson(context, actionSpec, contentPair, false)
                    .setSelection(action.getSelection()).setTitle(action.getTitleOrEmpty()).setExtra(action.getExtra());

            // If no content is provided explicitly, use the content from the parent actions
            if (!actionSpec.has("content")) {
                actionBuilder.setContent(action.getContent());
            }
            actionObject = actionBuilder.build(context);
            // Execution failures are only logged, and the sequence returns true once every step
            // has been attempted.
            if (!actionObject.execute(context)) {
                Log.w(TAG, "Action in sequence not working: " + actionObject);
            }
        }
        return true;
    }
}
