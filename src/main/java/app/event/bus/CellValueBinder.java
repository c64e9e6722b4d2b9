/*
 * Collects values reported by views inside list cells and republishes the whole cell collection as
 * one event. Each item gets a parallel JSON object, and both are joined in one merged list.
 * publishValue stores the event's value under the view id for the sending cell. Only when that
 * changes the stored data does it post the merged list as a sticky scene event on the
 * "event:view/<tag>/value" topic.
 */
package app.event.bus;

import android.content.Context;

import app.content.ArrayContentSource;
import app.content.ContentList;
import app.content.MergedContentList;

import app.events.ViewEventPath;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.cell.dynamic.collection.ItemsProvider;

import timber.log.Timber;

public class CellValueBinder implements ItemsProvider {
    protected final Context context;
    private final ContentList jsonList;
    /**
     * Holds one JSON object per item, matched by index; the slot count is fixed at construction
     * from items.size().
     */
    private final JSONArray itemJson;
    protected final ContentList items;
    private final ContentList collection;
    protected final String topic;

    public CellValueBinder(Context context, String tag, ContentList items2) {
        this.items = items2;
        itemJson = new JSONArray();
        for (int x = 0; x < items2.size(); x++) {
            itemJson.put(new JSONObject());
        }
        jsonList = new ArrayContentSource(itemJson);
        collection = new MergedContentList(items2, jsonList);
        topic = buildTopic(tag);
        this.context = context;
    }

    // Returns true when the stored value for the cell was added or changed.
    private boolean writeAdditionalContent(int cellIndex, String key, String value) {
        JSONObject jsonObject = null;
        boolean dirty = false;
        try {
            jsonObject = itemJson.getJSONObject(cellIndex);
        } catch (JSONException ex) {
            Timber.e(ex, "No JSONObject at index %s in %s", Integer.valueOf(cellIndex), itemJson);
        }
        // An index with no object, including one past the array's end, gets a fresh object and
        // counts as a change.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
            dirty = true;
        }
        try {
            // Example: with {"name":"a"} already stored, key name and value "a" leave dirty false,
            // so no event is posted.
            if (!jsonObject.has(key) || !jsonObject.optString(key).equals(value)) {
                dirty = true;
            }
            jsonObject.put(key, value);
            itemJson.put(cellIndex, jsonObject);
        } catch (JSONException ex2) {
            Timber.e(ex2, "Failed to write additional content.");
        }
        return dirty;
    }

    @Override
    public ContentList getItems() {
        return this.collection;
    }

    /**
     * Example: tag "basket" gives "event:view/basket/value"; the constructor computes this once.
     */
    protected String buildTopic(String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("event:view/");
        sb.append(tag);
        sb.append("/value");
        return sb.toString();
    }

    public void publishValue(Event event) {
        String viewId = ViewEventPath.parseViewId(event.getTopic());
        // The event's sender id is used as the cell index.
        if (viewId != null && this.items != null && writeAdditionalContent(event.getSenderId(), viewId, event.getValue())) {
            ContentList contentList = getItems();
            EventBusManager.Companion.postEvent(this.context, new Event(EventScope.SCENE, this.topic, contentList.toJsonArray().toString(), true));
        }
    }
}
