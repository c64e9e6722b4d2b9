/*
 * Resolver for "localmodifications" sources. The source's "value" is an item id, and the result is
 * that item's locally stored modifications serialized to JSON text. That id is the only
 * dependency.
 */
package taltetro.binding;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.ContentModificationStore;
import app.util.SetUtils;
import app.content.Content;

public class LocalModificationsType implements Resolver {
    private static final String TAG = "t";
    @Override
    public String type() {
        return "localmodifications";
    }

    @Override
    public Set getDependencies(BindingResolver resolver, JSONObject source, Content context, String key) {
        // An empty or missing id reports no dependencies.
        String id = source.optString("value");
        if (!TextUtils.isEmpty(id)) {
            return SetUtils.setOf(id);
        }
        return Collections.EMPTY_SET;
    }

    @Override
    public Object evaluate(Context appContext, BindingResolver resolver, JSONObject source, Content context, String key) {
        // Ignores the requested key and the content. A JSON failure returns null, which sends
        // resolveSourceValue to any fallback.
        String itemId = source.optString("value");
        try {
            return ContentModificationStore.getInstance().getContentItems(itemId).toJson().toString();
        } catch (JSONException e) {
            Log.e(TAG, "Could not convert modifications to json", e);
            return null;
        }
    }
}
