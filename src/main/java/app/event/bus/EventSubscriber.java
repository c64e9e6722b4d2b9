/*
 * Callback the bus invokes for each posted event matching a subscribed topic.
 */
package app.event.bus;

public interface EventSubscriber {
    void onEvent(Event event);
}
