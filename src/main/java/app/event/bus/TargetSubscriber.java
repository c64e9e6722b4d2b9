/*
 * Refreshes a Refreshable target on every matching event, ignoring the event's contents.
 */
package app.event.bus;

import app.ui2.Refreshable;

public class TargetSubscriber implements EventSubscriber {
    private final Refreshable target;

    public TargetSubscriber(Refreshable target2) {
        this.target = target2;
    }

    @Override
    public void onEvent(Event event) {
        this.target.refresh();
    }
}
