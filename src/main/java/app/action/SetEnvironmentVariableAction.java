/*
 * Stores a user value in the shared environment from a JSON parameter holding a key and an
 * optional value. It returns false when the parameter is null, is not JSON, or lacks a key.
 */
package app.action;

import android.content.Context;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.Environment;
import app.logging.Logger;
import app.util.SetUtils;
import se.lanteno.taltetro.Action;

public class SetEnvironmentVariableAction extends AbstractActionHandler {
    private static final Set ACTIONS = SetUtils.setOf(
            "set-environment-variable");

    @Override
    public Set getHandledActions() {
        return ACTIONS;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        try {
            JSONObject paramObject = action.getParameterJson();
            if (paramObject != null) {
                String key = paramObject.getString("key");
                // A missing value becomes null instead of failing, so {"key":"mode"} stores null
                // for mode.
                String value = paramObject.optString("value", null);
                Environment env = Environment.getInstance();
                // The debug log prints whatever putUserValue returns.
                Logger.debug("Updated environment variable: " + env.putUserValue(key, value));
                return true;
            } else {
                Logger.warn("Invalid set-environment-variable parameter");
                return false;
            }
        } catch (JSONException x) {
            Logger.error(x, "Invalid set-environment-variable");
        }
        return false;
    }
}
