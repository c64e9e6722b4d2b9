/*
 * Wraps a JSONObject and resolves every key through lookup. lookup tries the key as a literal name
 * first, and only on a miss splits it on dots to walk nested objects. JSON null becomes Java null,
 * so it counts as missing. Typed getters throw ContentException when the value is absent or of the
 * wrong kind. getList wraps arrays in ArrayContentSource without copying them.
 */
package app.content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content backed by a JSON object. A key is first looked up as it is; a key path such as "a.b.c"
 * then walks nested objects. A JSON null counts as no value.
 */
public class JsonContent implements Content {

    private final JSONObject json;

    public JsonContent(JSONObject json) {
        this.json = json;
    }

    public JsonContent(String json) throws JSONException {
        this(new JSONObject(json));
    }

    private Object lookup(String key) {
        if (key == null) {
            return null;
        }
        Object value = json.opt(key);
        // A literal key such as "a.b" wins over the path, and indexOf > 0 skips keys that start
        // with a dot. For {"a":{"b":5}}, "a.b" misses at the top, walks to a, then reads b as 5.
        if (value == null && key.indexOf('.') > 0) {
            String[] parts = key.split("\\.");
            JSONObject parent = json;
            for (int i = 0; i < parts.length - 1 && parent != null; i++) {
                // A missing or non-object step leaves parent null, which ends the walk with no
                // value.
                parent = parent.optJSONObject(parts[i]);
            }
            value = parent != null ? parent.opt(parts[parts.length - 1]) : null;
        }
        return value == JSONObject.NULL ? null : value;
    }

    @Override
    public Content getDocument(String key) {
        Object value = lookup(key);
        if (!(value instanceof JSONObject)) {
            throw new ContentException();
        }
        return new JsonContent((JSONObject) value);
    }

    @Override
    public ContentList getList(String key) throws ContentException {
        Object value = lookup(key);
        if (!(value instanceof JSONArray)) {
            throw new ContentException();
        }
        return new ArrayContentSource((JSONArray) value);
    }

    @Override
    public boolean isMissing(String key) {
        return lookup(key) == null;
    }

    @Override
    public String getString(String key) throws ContentException {
        Object value = lookup(key);
        if (value == null) {
            throw new ContentException();
        }
        return value.toString();
    }

    @Override
    public String optString(String key, String fallback) {
        Object value = lookup(key);
        return value != null ? value.toString() : fallback;
    }

    /**
     * Null when there is no value.
     */
    @Override
    public Object getValue(String key) {
        return lookup(key);
    }

    /**
     * A number is truncated; text must hold an integer.
     */
    @Override
    public int getInt(String key) {
        Object value = lookup(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Non-numeric values go through their text, so "42" gives 42 while "4.5" or true throw
            // ContentException; an absent value throws from getString.
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            throw new ContentException();
        }
    }

    @Override
    public JSONObject toJson() {
        // Returns the wrapped object itself, so changes to it show in this content.
        return json;
    }

    /**
     * Equal when both hold the same JSON text.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return json.toString().equals(((JsonContent) o).json.toString());
    }

    @Override
    public int hashCode() {
        return json.toString().hashCode();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
