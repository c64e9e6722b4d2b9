/*
 * Adapts a Runnable to the bus: each matching event runs it, and the event itself is ignored.
 */
package app.event.bus;

public class RunnableSubscriber implements EventSubscriber {
    private Runnable runnable;

    public RunnableSubscriber(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onEvent(Event event) {
        this.runnable.run();
    }
}
