package taltetro.binding;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.content.Content;

/**
 * Joins the resolved texts of the sources in the "value" array, in order. Parts that resolve to
 * null are left out.
 */
public class ConcatFunction implements Resolver {

    @Override
    public Set getDependencies(BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        HashSet result = new HashSet();
        JSONArray parts = keyBinding.optJSONArray(key);
        if (parts != null) {
            for (int i = 0; i < parts.length(); i++) {
                result.addAll(resolver.resolveTargets(parts.optString(i), input, key));
            }
        }
        return result;
    }

    /**
     * Returns null when the key holds no array.
     */
    @Override
    public Object evaluate(Context context, BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        JSONArray parts = keyBinding.optJSONArray(key);
        if (parts == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < parts.length(); i++) {
            String part = BindingResolver.resolveTextSource(context, parts.optString(i), input);
            if (part != null) {
                result.append(part);
            }
        }
        return result.toString();
    }

    @Override
    public String type() {
        return "concat";
    }
}
