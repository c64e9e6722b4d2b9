/*
 * Contract for a topic-keyed publish/subscribe bus that also keeps the last event per topic.
 */
package app.event.bus;

public interface EventBus {
    Event getStickyEvent(String topic);

    void post(Event event);

    void subscribe(EventSubscriber eventSubscriber, String topic);

    void unsubscribe(EventSubscriber eventSubscriber);
}
