/*
 * Posts a spinner's selection to the scene event bus as JSON. While started, each selection takes
 * the adapter item at that position as Content, serialises it with toJson and posts the JSON text
 * under the topic built from the spinner's tag. Nothing is posted on start, and clearing the
 * selection posts nothing.
 */
package app.binding;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import app.content.Content;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Sends the selected item as JSON when the selection changes.
 */
public class SpinnerBinding extends Settings implements AdapterView.OnItemSelectedListener {

    public SpinnerBinding(AppCompatSpinner spinner, int senderId) {
        super(spinner, senderId);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the adapter to hold Content items; any other item type throws
        // ClassCastException here.
        Content content = (Content) parent.getAdapter().getItem(position);
        JSONObject json;
        try {
            json = content.toJson();
        } catch (JSONException e) {
            Timber.d(e, "Failed to resolve content as json + %s", content);
            // A serialisation failure is logged and that selection is dropped without posting an
            // event.
            return;
        }

        if (parent.getTag() instanceof String) {
            String topic = "event:view/" + (String) parent.getTag() + "/value";
            Event event = new Event(EventScope.SCENE, topic, json.toString(), true, getSenderId());
            EventBusManager.Companion.postEvent(parent.getContext(), event);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void start() {
        ((AppCompatSpinner) view).setOnItemSelectedListener(this);
    }

    @Override
    public void stop() {
        ((AppCompatSpinner) view).setOnItemSelectedListener(null);
    }
}
