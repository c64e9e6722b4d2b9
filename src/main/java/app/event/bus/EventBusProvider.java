/*
 * Gives access to a bus, for objects that own or can reach one.
 */
package app.event.bus;

public interface EventBusProvider {
    EventBus getEventBus();
}
