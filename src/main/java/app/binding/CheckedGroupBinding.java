/*
 * Keeps a GroupedWidget in a radio-style group over the scene event bus. start() listens for
 * checked changes, subscribes to the group's topic and posts this widget's tag if it is already
 * checked. Whenever a widget becomes checked, its tag is posted as the group's value. Every event
 * on the group topic reaches onEvent, which unchecks this widget unless the event carries its own
 * tag and sender id. stop() removes both the listener and the subscription.
 */
package app.binding;

import android.widget.CompoundButton;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventSubscriber;
import app.event.bus.EventScope;
import app.ui.GroupedWidget;

/**
 * Listens to value changes, sending the value of the checked widget.
 */
public class CheckedGroupBinding extends Settings implements CompoundButton.OnCheckedChangeListener, EventSubscriber {

    public CheckedGroupBinding(GroupedWidget button, int senderId) {
        super(button, senderId);
    }

    private String eventName() {
        return "event:view/" + ((GroupedWidget) view).getGroup() + "/value";
    }

    /**
     * Only transitions to checked post; unchecking sends nothing, so the group value is the tag
     * that was checked last.
     */
    private void sendCheckedEvent(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked && compoundButton.getTag() instanceof String) {
            // send the tag of this view
            String tag = (String) compoundButton.getTag();
            EventBusManager.Companion.postEvent(compoundButton.getContext(), new Event(EventScope.SCENE, eventName(), tag, true, getSenderId()));
        }
    }

    /**
     * @param event a checked event of the group
     *              uncheck widget if the group value has changed and the tag does not match the group
     */
    @Override
    public void onEvent(Event event) {
        if (((GroupedWidget) view).isChecked()) {
            // Unchecks when either the value differs from this widget's tag or the sender id
            // differs. A widget's own event, with the same tag and sender, keeps it checked, while
            // a same-tag event from another sender still unchecks it.
            if ((((GroupedWidget) view).getTag() instanceof String) && (((!((String) ((GroupedWidget) view).getTag()).equals(event.getValue())) || getSenderId() != event.getSenderId()))) {
                ((GroupedWidget) view).setChecked(false);
                ((GroupedWidget) view).jumpDrawablesToCurrentState();
            }
        }

        ((GroupedWidget) view).invalidate();
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        sendCheckedEvent(compoundButton, isChecked);
    }

    @Override
    public void start() {
        ((GroupedWidget) view).setOnCheckedChangeListener(this);
        EventBusManager.Companion.subscribe(((GroupedWidget) view).getContext(), this, eventName());
        // Posting after subscribing means an already-checked widget announces its tag to the group
        // as soon as it starts.
        sendCheckedEvent((CompoundButton) view, ((GroupedWidget) view).isChecked());
    }

    @Override
    public void stop() {
        ((GroupedWidget) view).setOnCheckedChangeListener(null);
        EventBusManager.Companion.unsubscribe(((GroupedWidget) view).getContext(), this);
    }
}
