/*
 * A standalone bus that uses the base dispatch logic unchanged and has no parent.
 */
package app.event.bus;

public class SimpleEventBus extends EventBusBase {}
