/*
 * Shared helpers: a bus that ignores every call and returns no events, and a lookup that turns a
 * reference string into the value of the last event stored for a topic.
 */
package app.event.bus;

import android.content.Context;

public abstract class EventReferences {
    public static final EventBus NO_OP_BUS = new EventBus() {
        @Override
        public void unsubscribe(EventSubscriber subscriber) {
        }

        @Override
        public void subscribe(EventSubscriber subscriber, String topic) {
        }

        @Override
        public void post(Event event) {
        }

        @Override
        public Event getStickyEvent(String topic) {
            return null;
        }
    };

    // A reference "event:<topic>:<keyPath>" resolves the key path inside the last event's value.
    public static String resolveReference(Context context, String reference) {
        if (reference == null) {
            return null;
        }
        String eventKeyPath = null;
        // Example: "event:cart:total" splits at the first colon after the prefix into topic
        // "event:cart" and key path "total"; a reference without that second colon, or without the
        // prefix, is used whole as the topic.
        if (reference.startsWith("event:")) {
            int eventReferenceKeyPathIndex = reference.substring(6).indexOf(":");
            if (eventReferenceKeyPathIndex != -1) {
                eventKeyPath = reference.substring(eventReferenceKeyPathIndex + 6 + 1);
                reference = reference.substring(0, eventReferenceKeyPathIndex + 6);
            }
        }
        Event lastEvent = EventBusManager.Companion.getStickyEvent(context, reference);
        if (lastEvent != null) {
            return eventKeyPath != null ? lastEvent.resolveValue(context, eventKeyPath) : lastEvent.getValue();
        }
        return null;
    }
}
