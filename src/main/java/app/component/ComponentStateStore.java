/*
 * Publishes a component's status, meta and value as events in one scope, on topics under a fixed
 * prefix, and reads the status back. For prefix "cam", setStatus posts to "cam/status" and
 * getStatus reads the sticky event on that same topic.
 */
package app.component;

import android.content.Context;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;

public class ComponentStateStore {
    private final Context context;
    private final EventScope scope;
    private final String prefix;

    public ComponentStateStore(Context context, EventScope scope, String prefix) {
        this.context = context;
        this.scope = scope;
        this.prefix = prefix;
    }

    public String getStatus() {
        Event event = EventBusManager.Companion.getStickyEvent(context, prefix + "/status");
        // Null when no event is kept for the status topic.
        return event != null ? event.getValue() : null;
    }

    public void setMeta(String value) {
        EventBusManager.Companion.postEvent(context, new Event(scope, prefix + "/meta", value, true));
    }

    public void setStatus(String value) {
        EventBusManager.Companion.postEvent(context, new Event(scope, prefix + "/status", value, true));
    }

    public void setValue(String value) {
        EventBusManager.Companion.postEvent(context, new Event(scope, prefix + "/value", value, true));
    }
}
