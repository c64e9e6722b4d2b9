package app.content;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A content list read straight from a JSON array. The array is not copied, so later changes to it
 * show in the list.
 */
public class ArrayContentSource extends ContentList {

    private final JSONArray array;

    public ArrayContentSource(JSONArray array) {
        super(Collections.<Content>emptyList());
        this.array = array;
    }

    public ArrayContentSource(String json) throws JSONException {
        this(new JSONArray(json));
    }

    /**
     * An entry that is not a JSON object gives null.
     */
    @Override
    public Content get(int index) {
        JSONObject item = array.optJSONObject(index);
        return item != null ? new JsonContent(item) : null;
    }

    @Override
    public int size() {
        return array.length();
    }

    @Override
    public JSONArray toJsonArray() {
        return array;
    }
}
