package app.content;

import app.logging.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content built from a map. Content and content-list values become JSON objects and arrays; a
 * value that cannot be converted is logged and left out.
 */
public class JsonObjectBuilder extends JsonContent {

    public JsonObjectBuilder(Map<String, Object> values) {
        super(build(values));
    }

    private static JSONObject build(Map<String, Object> values) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            try {
                if (value instanceof Content) {
                    value = ((Content) value).toJson();
                } else if (value instanceof ContentList) {
                    value = ((ContentList) value).toJsonArray();
                }
                json.put(entry.getKey(), value);
            } catch (JSONException e) {
                Logger.warn(e, "Could not convert %s", entry.getKey());
            }
        }
        return json;
    }
}
