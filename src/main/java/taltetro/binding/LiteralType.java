/*
 * Resolver for "literal" sources: the value is the source's own entry under the requested key,
 * returned as stored, with no dependencies.
 */
package taltetro.binding;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import org.json.JSONObject;

import app.content.Content;

public class LiteralType implements Resolver {
    @Override
    public String type() {
        return "literal";
    }

    @Override
    public Set getDependencies(BindingResolver resolver, JSONObject source, Content content, String key) {
        return Collections.EMPTY_SET;
    }

    @Override
    public Object evaluate(Context appContext, BindingResolver resolver, JSONObject source, Content content, String key) {
        // Example: {"type":"literal","value":"Hi"} with key "value" yields "Hi". A null source or
        // key yields null.
        return source != null && key != null ? source.opt(key) : null;
    }
}
