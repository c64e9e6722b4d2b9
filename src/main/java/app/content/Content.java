package app.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-like content object that bindings, cells and actions read values from. Keys may be key
 * paths such as "a.b.c", which walk nested objects.
 */
public interface Content {

    /**
     * The nested content object under key. Throws ContentException when there is none.
     */
    Content getDocument(String key);

    /**
     * The list under key. Throws ContentException when there is none.
     */
    ContentList getList(String key) throws ContentException;

    boolean isMissing(String key);

    /**
     * The value under key as text. Throws ContentException when there is none.
     */
    String getString(String key) throws ContentException;

    String optString(String key, String fallback);

    /**
     * The value under key as text, or null when there is none.
     */
    default String optString(String key) {
        return optString(key, null);
    }

    /**
     * The raw value under key: text, number, boolean, or a JSON object or array.
     */
    Object getValue(String key);

    /**
     * Like getValue, but null instead of a ContentException when there is no value.
     */
    default Object optValue(String key) {
        try {
            return getValue(key);
        } catch (ContentException e) {
            return null;
        }
    }

    int getInt(String key);

    JSONObject toJson() throws JSONException;
}
