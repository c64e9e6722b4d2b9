/*
 * Shows a short toast whose text is the parameter resolved as a binding. The binding is resolved
 * against the action's content object, or, when there is none, against the parameter parsed as
 * JSON.
 */
package app.action;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Set;

import org.json.JSONException;

import app.content.Content;
import app.content.JsonContent;
import app.util.SetUtils;
import taltetro.binding.BindingResolver;
import se.lanteno.taltetro.Action;

/**
 * Show a toast notification
 * <p><b>Parameter</b>: The message to show</p>
 */
public class ToastAction extends AbstractActionHandler {
	private static final Set ACTIONS = SetUtils.setOf("toast");
	
	@Override
	public Set getHandledActions() {
		return ACTIONS;
	}

	@Override
	protected boolean perform(Context context, Action action) {
		Content content = action.getContentObject(context);
		if (content == null) {
		    try {
                content = new JsonContent(action.getParameterJson());
            } catch (Exception x) {
                // A parameter that is not JSON leaves the content empty
                if (!(x instanceof JSONException)) {
                    // Only a JSON parse error is tolerated here; any other exception from building
                    // the content propagates to the caller.
                    throw x;
                }
            }
		}
        String message = BindingResolver.resolveTextSource(context, action.getParameter(), content);

        // An empty resolved message shows nothing and makes the action fail.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
	}

}
