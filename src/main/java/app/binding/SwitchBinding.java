package app.binding;

import android.widget.CompoundButton;

import androidx.appcompat.widget.g_2;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import event.MessageSource;
import event.Settings;

/**
 * Listens to value changes, sending value change of the widget on toggle.
 */
public class SwitchBinding extends Settings implements CompoundButton.OnCheckedChangeListener {

    public SwitchBinding(g_2 layout, int senderId) {
        super(layout, senderId);
    }

    /**
     * Posts "true" or "false" on event:view/<tag>/value. A view without a String tag sends
     * nothing.
     */
    private void sendValue(boolean isChecked) {
        if (((g_2) view).getTag() instanceof String) {

            String topic = "event:view/" + (String) ((g_2) view).getTag() + "/value";
            EventBusManager.instance.post(((g_2) view).getContext(), new Event(MessageSource.SCENE, topic, String.valueOf(isChecked), true, getSenderId()));
        }
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        sendValue(isChecked);
    }

    @Override
    public void start() {
        ((g_2) view).setOnCheckedChangeListener(this);
        // Sends the current state right after attaching the listener, so subscribers get a value
        // before the first toggle.
        sendValue(((g_2) view).isChecked());
    }

    @Override
    public void stop() {
        ((g_2) view).setOnCheckedChangeListener(null);
    }
}
