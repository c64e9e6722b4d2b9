package app.content;

import app.logging.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An ordered list of content objects, such as the items of a page or a collection.
 */
public class ContentList {

    private final List<Content> items;

    public ContentList(List<Content> items) {
        this.items = items;
    }

    public Content get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    /**
     * An item that cannot be converted is logged and left out.
     */
    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < size(); i++) {
            try {
                array.put(get(i).toJson());
            } catch (JSONException e) {
                Logger.warn(e, "Could not convert item %d", i);
            }
        }
        return array;
    }
}
