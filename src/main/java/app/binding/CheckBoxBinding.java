/*
 * Bridges a SwitchCompat to the scene event bus. start() attaches this as the checked-change
 * listener, each toggle then posts "true" or "false" under the topic built from the view's tag,
 * and stop() detaches it. A view without a String tag posts nothing.
 */
package app.binding;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;

/**
 * Listens to value changes, sending value change of the widget on toggle.
 */
public class CheckBoxBinding extends Settings implements CompoundButton.OnCheckedChangeListener {

    public CheckBoxBinding(SwitchCompat layout, int senderId) {
        super(layout, senderId);
    }

    private void sendValue(boolean isChecked) {
        if (((SwitchCompat) view).getTag() instanceof String) {
            String topic = "event:view/" + (String) ((SwitchCompat) view).getTag() + "/value";
            EventBusManager.Companion.postEvent(((SwitchCompat) view).getContext(), new Event(EventScope.SCENE, topic, String.valueOf(isChecked), true, getSenderId()));
        }
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        sendValue(isChecked);
    }

    @Override
    public void start() {
        ((SwitchCompat) view).setOnCheckedChangeListener(this);
        // Posting the current state once at start lets subscribers learn the initial value before
        // any toggle.
        sendValue(((SwitchCompat) view).isChecked());
    }

    @Override
    public void stop() {
        ((SwitchCompat) view).setOnCheckedChangeListener(null);
    }
}
