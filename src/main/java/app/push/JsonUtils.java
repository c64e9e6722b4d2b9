package app.push;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

/**
 * Normalizes payload strings: valid JSON objects are re-serialized,
 * anything else has surrounding double quotes removed.
 */
public abstract class JsonUtils {

    /**
     * Null gives null. A valid object is re-serialized compactly, e.g. "{ \"a\" : 1 }" becomes
     * "{\"a\":1}".
     */
    public static final String normalizeJson(String alert) {
        String payload;
        try {
            payload = alert != null ? new JSONObject(alert).toString() : null;
        } catch (JSONException e) {
            payload = StringsKt.removeSurrounding(alert, "\"");
        }
        return payload;
    }
}
