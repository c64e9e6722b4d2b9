package taltetro.binding;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import org.json.JSONObject;

import app.content.Content;
import app.util.StringUtils;

/**
 * Formats the byte count the source resolves to as a readable size, e.g. 1536 gives "1.5 kB".
 */
public class SizeFunction implements Resolver {

    private static final String TAG = "SizeFunction";

    @Override
    public Set getDependencies(BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        return resolver.resolveTargets(keyBinding.optString(key), input, key);
    }

    /**
     * A value that is not a whole number gives null.
     */
    @Override
    public Object evaluate(Context context, BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        String value = BindingResolver.resolveTextSource(context, keyBinding.optString(key), input);
        try {
            return StringUtils.formatFileSize(Long.parseLong(value));
        } catch (NumberFormatException ex) {
            Log.e(TAG, "Not a size: " + value);
            return null;
        }
    }

    @Override
    public String type() {
        return "size";
    }
}
