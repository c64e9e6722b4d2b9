/*
 * Forwards a SliderView's value strings to the scene event bus. start() sets this as the view's
 * value listener, and each onValueChanged posts the string unchanged under the topic built from
 * the view's tag. stop() clears the listener. Unlike the toggle bindings, nothing is posted on
 * start.
 */
package app.binding;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;
import app.ui.SliderView;

/**
 * Sends value change events when the UI value is modified.
 */
public class ValueBinding extends Settings implements ValueListener {
    public ValueBinding(SliderView view, int senderId) {
        super(view, senderId);
    }

    /**
     * Skips posting when the view's tag is not a String.
     */
    private void sendValue(String newValue) {
        if (((SliderView) view).getTag() instanceof String) {
            String topic = "event:view/" + (String) ((SliderView) view).getTag() + "/value";
            Event event = new Event(EventScope.SCENE, topic, newValue, true, getSenderId());
            EventBusManager.Companion.postEvent(((SliderView) view).getContext(), event);
        }
    }

    @Override
    public void start() {
        ((SliderView) view).setValueUpdatedListener(this);
    }

    @Override
    public void stop() {
        ((SliderView) view).setValueUpdatedListener(null);
    }

    @Override
    public void onValueChanged(String value) {
        sendValue(value);
    }
}
