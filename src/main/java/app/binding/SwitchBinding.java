/*
 * Bridges an AppCompatCheckBox to the scene event bus, posting "true" or "false" under the topic
 * built from the view's tag. start() registers the checked-change listener and posts the current
 * state once, each toggle posts again, and stop() removes the listener. Without a String tag
 * nothing is posted.
 */
package app.binding;

import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;

/**
 * Listens to value changes, sending value change of the widget on toggle.
 */
public class SwitchBinding extends Settings implements CompoundButton.OnCheckedChangeListener {

    public SwitchBinding(AppCompatCheckBox layout, int senderId) {
        super(layout, senderId);
    }

    private void sendValue(boolean isChecked) {
        if (((AppCompatCheckBox) view).getTag() instanceof String) {

            String topic = "event:view/" + (String) ((AppCompatCheckBox) view).getTag() + "/value";
            EventBusManager.Companion.postEvent(((AppCompatCheckBox) view).getContext(), new Event(EventScope.SCENE, topic, String.valueOf(isChecked), true, getSenderId()));
        }
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        sendValue(isChecked);
    }

    @Override
    public void start() {
        ((AppCompatCheckBox) view).setOnCheckedChangeListener(this);
        // The initial post gives subscribers the current value even if the user never toggles the
        // box.
        sendValue(((AppCompatCheckBox) view).isChecked());
    }

    @Override
    public void stop() {
        ((AppCompatCheckBox) view).setOnCheckedChangeListener(null);
    }
}
