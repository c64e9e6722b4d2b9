/*
 * Handles events coming from views inside list cells. The event's sender id picks the item, and an
 * action from the JSON config runs with that item as its scope. Then the cell binder records the
 * event's value and may republish the collection.
 */
package app.event.bus;

import android.content.Context;

import app.content.ContentList;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;

public class ListCellSubscriber implements EventSubscriber {
    private final CellValueBinder cell;
    private final ContentList collection;
    private final Context context;
    private final JSONObject config;
    private final String topic;

    public ListCellSubscriber(Context context2, String topic2, JSONObject config2, ContentList collection2, CellValueBinder emitter) {
        this.topic = topic2;
        this.config = config2;
        this.context = context2;
        this.collection = collection2;
        this.cell = emitter;
    }

    @Override
    public void onEvent(Event event) {
        ContentList contentList = this.collection;
        // With no collection, neither the action nor the value publishing happens.
        if (contentList != null) {
            int cellIndex = event.getSenderId();
            new Action.ActionBuilder().fromJson(this.context, this.config, this.collection.get(cellIndex), true).execute(this.context);
            this.cell.publishValue(event);
        }
    }

    public String getTopic() {
        return this.topic;
    }

    @Override
    public String toString() {
        return "" + this.config;
    }

    /**
     * The "topic" key is required; without it JSONException is thrown to the caller.
     */
    public static ListCellSubscriber create(Context context, JSONObject source, ContentList collection, CellValueBinder emitter) throws JSONException {
        return new ListCellSubscriber(context, source.getString("topic"), source, collection, emitter);
    }
}
