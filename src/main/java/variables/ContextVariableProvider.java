/*
 * getKeys reports the one key. getValue reads the token from FcmPreferences on every call, so no
 * copy is cached, and any other key gives null.
 */
package variables;

import android.content.Context;

import java.util.Set;

import app.push.FcmPreferences;
import app.util.SetUtils;
import environment.VariableProvider;

/**
 * Exposes the push token of this installation as "env_push_token".
 */
public class ContextVariableProvider implements VariableProvider {

    private final Set keys = SetUtils.setOf(new String[]{"env_push_token"});
    private final Context context;

    public ContextVariableProvider(Context context) {
        // Holding the application context avoids keeping an activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public String getValue(String key) {
        if ("env_push_token".equals(key)) {
            return FcmPreferences.getToken(context);
        }
        return null;
    }

    @Override
    public Set getKeys() {
        return keys;
    }
}
