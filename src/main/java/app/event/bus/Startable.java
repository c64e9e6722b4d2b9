/*
 * Something with a start and stop lifecycle driven by its owner.
 */
package app.event.bus;

public interface Startable {
    void start();

    void stop();
}
