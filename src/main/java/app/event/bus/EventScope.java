/*
 * Where an event travels: SCENE stays on its scene bus, APPLICATION goes to the parent bus.
 */
package app.event.bus;

public enum EventScope {
    SCENE,
    APPLICATION
}
