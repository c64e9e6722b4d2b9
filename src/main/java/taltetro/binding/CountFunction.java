/*
 * Registered as "count". getDependencies reports the targets of the one source string under the
 * key. evaluate resolves that same string and returns the size as an Integer, whether it is a
 * ContentList or a raw JSONArray.
 */
package taltetro.binding;

import android.content.Context;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.content.Content;
import app.content.ContentList;

/**
 * Counts the items of the list the source resolves to. Anything that is not a list gives null.
 */
public class CountFunction implements Resolver {

    @Override
    public Set getDependencies(BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        return resolver.resolveTargets(keyBinding.optString(key), input, key);
    }

    @Override
    public Object evaluate(Context context, BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        Object value = BindingResolver.resolveSource(context, keyBinding.optString(key), input);
        if (value instanceof ContentList) {
            // An empty list gives 0, not null, so only values that are not lists give null.
            return ((ContentList) value).size();
        } else if (value instanceof JSONArray) {
            return ((JSONArray) value).length();
        }
        return null;
    }

    @Override
    public String type() {
        return "count";
    }
}
