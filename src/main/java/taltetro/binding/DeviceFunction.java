/*
 * Chooses between two source strings by the kind of device. getDependencies collects targets from
 * both the tablet and the phone entries, since either may be the one used. evaluate resolves only
 * the entry that matches the current device, through BindingResolver.resolveSource.
 */
package taltetro.binding;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import app.content.Content;
import app.util.ViewUtils;

/**
 * Resolves the source given for the kind of device: "tablet" on tablets, "phone" otherwise. A
 * missing entry gives null.
 */
public class DeviceFunction implements Resolver {

    private static final String TABLET = "tablet";
    private static final String PHONE = "phone";

    @Override
    public Set getDependencies(BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        HashSet result = new HashSet();
        // An entry that is absent adds no targets.
        if (keyBinding.has(TABLET)) {
            result.addAll(resolver.resolveTargets(keyBinding.optString(TABLET), input, key));
        }
        if (keyBinding.has(PHONE)) {
            result.addAll(resolver.resolveTargets(keyBinding.optString(PHONE), input, key));
        }
        return result;
    }

    @Override
    public Object evaluate(Context context, BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        String device = ViewUtils.isTablet(context) ? TABLET : PHONE;
        // There is no fallback to the other entry, so a phone whose binding has only a tablet
        // entry gets null.
        if (!keyBinding.has(device)) {
            return null;
        }
        return BindingResolver.resolveSource(context, keyBinding.optString(device), input);
    }

    @Override
    public String type() {
        return "device";
    }
}
