package taltetro.binding;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.Content;
import app.content.ContentList;
import app.util.JsonUtils;

public class DictionaryFunction implements Resolver {

    private final static String TAG = "k";

    @Override
    public Set getDependencies(BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        // Targets are collected from every entry of the "value" object. A non-string entry is
        // logged and skipped while the remaining entries still count.
        HashSet result = new HashSet();
        try {
            JSONObject obj = keyBinding.getJSONObject("value");
            Iterator<String> iter = obj.keys();
            while (iter.hasNext()) {
                String sourceKey = iter.next();
                try {
                    result.addAll(resolver.resolveTargets(obj.getString(sourceKey), input, key));
                } catch (JSONException ex) {
                    Log.e(TAG, "Could not get source for key: " + sourceKey, ex);
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, "Could not resolve keys", ex);
        }
        return result;
    }

    /**
     * Returns a JSONObject mapping each key of the binding's "value" object to its resolved value.
     */
    @Override
    public Object evaluate(Context context, BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        JSONObject result = new JSONObject();

        try {
            JSONObject value = keyBinding.getJSONObject("value");

            Iterator<String> iter = value.keys();
            while (iter.hasNext()) {
                String sourceKey = iter.next();

                Object evalObj = value.get(sourceKey);
                // Strings that are not binding expressions are kept as literal values.
                if(evalObj instanceof String) {
                    String source = (String) evalObj;
                    if(BindingResolver.isBindingExpression(source)) {
                        evalObj = BindingResolver.resolveSource(context, source, input);
                    }
                } else if(evalObj instanceof JSONObject) {
                    evalObj = BindingResolver.resolveObject(context, (JSONObject)evalObj, input);
                }

                // A null result leaves the key out of the returned object entirely.
                if(evalObj != null) {
                    try {
                        // Strings starting with "{" or "[" are stored as parsed JSON, so "[1,2]"
                        // becomes a JSONArray. An empty string matches no branch and is not
                        // stored.
                        if(evalObj instanceof String && !TextUtils.isEmpty((String)evalObj)) {
                            String json = (String)evalObj;
                            if(json.startsWith("{")) {
                                result.put(sourceKey,  JsonUtils.parseJsonObject(json));
                            } else if(json.startsWith("[")) {
                                result.put(sourceKey,  JsonUtils.parseJsonArray(json));
                            } else {
                                result.put(sourceKey, json);
                            }
                        } else if(evalObj instanceof Content) {
                            result.put(sourceKey,  ((Content)evalObj).toJson());
                        } else if(evalObj instanceof ContentList) {
                            result.put(sourceKey, ((ContentList)evalObj).toJsonArray());
                        } else if(!(evalObj instanceof String)) {
                            result.put(sourceKey, evalObj);
                        }
                    } catch (JSONException ex) {
                        Log.e(TAG, "Could not get source for key: " + sourceKey, ex);
                        result.put(sourceKey, evalObj);
                    }
                }

            }
        } catch (JSONException ex) {
            // A missing or non-object "value" yields an empty object, never null.
            Log.e(TAG, "Invalid binding: " + keyBinding, ex);
        }
        return result;
    }

    @Override
    public String type() {
        return "dictionary";
    }

}
