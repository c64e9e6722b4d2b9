/*
 * Posts an EditText's text to the scene event bus. start() adds this as a TextWatcher and posts
 * the current text, and every later change posts the full new text through onTextChanged. stop()
 * removes the watcher. The topic comes from the view's tag, or from fallbackTag when the tag is
 * not a String.
 */
package app.binding;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;

/**
 * Sends value change events when the UI value is modified.
 */
public class TextBinding extends Settings implements TextWatcher {

    /**
     * Used only when the view's tag is not a String; when it is null, such a view posts nothing.
     */
    private final String fallbackTag;

    public TextBinding(EditText view, int senderId, String fallbackTag) {
        super(view, senderId);
        this.fallbackTag = fallbackTag;
    }

    private void sendText(String text) {
        String tag;

        if (((EditText) view).getTag() instanceof String) {
            tag = (String) ((EditText) view).getTag();
        } else if (fallbackTag != null) {
            tag = fallbackTag;
        } else {
            return;
        }

        String topic = "event:view/" + tag + "/value";
        Event event = new Event(EventScope.SCENE, topic, text, true, getSenderId());
        EventBusManager.Companion.postEvent(((EditText) view).getContext(), event);
    }

    public void afterTextChanged(Editable s) {

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Sends the whole current text, not just the changed span, so each event holds the
        // complete value on its own.
        sendText(s.toString());
    }

    @Override
    public void start() {
        ((EditText) view).addTextChangedListener(this);
        sendText(((EditText) view).getText().toString());
    }

    @Override
    public void stop() {
        ((EditText) view).removeTextChangedListener(this);
    }
}
