package app.binding;

import android.widget.CompoundButton;

import androidx.appcompat.widget.e1_2;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import event.MessageSource;
import event.Settings;

/**
 * Listens to value changes, sending value change of the widget on toggle.
 */
public class CheckBoxBinding extends Settings implements CompoundButton.OnCheckedChangeListener {

    public CheckBoxBinding(e1_2 layout, int senderId) {
        super(layout, senderId);
    }

    /**
     * Posts "true" or "false" on event:view/<tag>/value. A view without a String tag sends
     * nothing.
     */
    private void sendValue(boolean isChecked) {
        if (((e1_2) view).getTag() instanceof String) {
            String topic = "event:view/" + (String) ((e1_2) view).getTag() + "/value";
            EventBusManager.instance.post(((e1_2) view).getContext(), new Event(MessageSource.SCENE, topic, String.valueOf(isChecked), true, getSenderId()));
        }
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        sendValue(isChecked);
    }

    @Override
    public void start() {
        ((e1_2) view).setOnCheckedChangeListener(this);
        // Sends the current state right after attaching the listener, so subscribers get a value
        // before the first toggle.
        sendValue(((e1_2) view).isChecked());
    }

    @Override
    public void stop() {
        ((e1_2) view).setOnCheckedChangeListener(null);
    }
}
