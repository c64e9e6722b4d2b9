/*
 * Resolver for "lookup" sources. The key names an entry that is looked up first in the content's
 * arguments, then as an event reference, and finally in the environment.
 */
package taltetro.binding;

import android.content.Context;

import java.util.Set;

import app.core.Environment;
import app.event.bus.EventReferences;
import app.util.SetUtils;
import app.content.Content;

import org.json.JSONObject;

public class LookupType implements Resolver {
    @Override
    public String type() {
        return "lookup";
    }

    @Override
    public Set getDependencies(BindingResolver resolver, JSONObject source, Content context, String key) {
        // Reports the raw key text as the dependency, even when that text is itself a binding
        // expression.
        return SetUtils.setOf(source.optString(key));
    }

    @Override
    public Object evaluate(Context appContext, BindingResolver resolver, JSONObject source, Content context, String key) {
        String lookupKey = source.optString(key);
        // Nested keys resolve first: "$other" is resolved to other's value, which then serves as
        // the lookup key.
        if (BindingResolver.isBindingExpression(lookupKey)) {
            lookupKey = BindingResolver.resolveTextSource(appContext, lookupKey, context);
        }
        Object entry = ArgumentResolver.lookupArgument(context, lookupKey);
        // Event references are only consulted when the content has no entry; the environment is
        // the last resort.
        if (entry == null) {
            String eventReference = EventReferences.resolveReference(appContext, lookupKey);
            if (eventReference != null) {
                return eventReference;
            }
        }
        return entry != null ? entry : Environment.getInstance().getValue(lookupKey);
    }
}
