/*
 * Bridges a ToggleLayout to the scene event bus. start() adds this to the layout's listeners and
 * posts the current state, and each onToggled then posts "true" or "false" under the topic built
 * from the layout's tag. stop() removes the listener. Untagged layouts post nothing.
 */
package app.binding;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;
import app.layout.ToggleLayout;

/**
 * Listens for toggle events on the wrapping ToggleLayout and sends value changed events.
 */
public class ToggleBinding extends Settings implements ToggleLayout.ToggleListener {

    public ToggleBinding(ToggleLayout layout, int senderId) {
        super(layout, senderId);
    }

    private void sendValue(boolean isChecked) {
        if (((ToggleLayout) view).getTag() instanceof String) {
            String topic = "event:view/" + (String) ((ToggleLayout) view).getTag() + "/value";
            Event event = new Event(EventScope.SCENE, topic, String.valueOf(isChecked), true, getSenderId());
            EventBusManager.Companion.postEvent(this.view.getContext(), event);
        }
    }

    @Override
    public void onToggled(boolean isChecked) {
        sendValue(isChecked);
    }

    @Override
    public void start() {
        ((ToggleLayout) view).addListener(this);
        // Posting isToggled() at start publishes the state before any user toggle.
        sendValue(((ToggleLayout) view).isToggled());
    }

    @Override
    public void stop() {
        ((ToggleLayout) view).removeListener(this);
    }
}
