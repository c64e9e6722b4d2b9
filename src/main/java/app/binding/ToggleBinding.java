package app.binding;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import event.MessageSource;
import event.Settings;
import app.layout.ToggleLayout;

import util.ViewUtils;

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
            Event event = new Event(MessageSource.SCENE, topic, String.valueOf(isChecked), true, getSenderId());
            // The context is obtained through ViewUtils rather than from the view itself, unlike
            // the other bindings.
            EventBusManager.instance.post(ViewUtils.getContext(this.view), event);
        }
    }

    @Override
    public void onToggled(boolean isChecked) {
        sendValue(isChecked);
    }

    @Override
    public void start() {
        ((ToggleLayout) view).addListener(this);
        // Sends the current toggled state right after adding the listener.
        sendValue(((ToggleLayout) view).isToggled());
    }

    /**
     * The layout holds several listeners, and this removes only this binding.
     */
    @Override
    public void stop() {
        ((ToggleLayout) view).removeListener(this);
    }
}
