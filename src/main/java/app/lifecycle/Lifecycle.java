/*
 * Start and stop contract that exposes the running flag as a mutable AtomicBoolean.
 */
package app.lifecycle;

import java.util.concurrent.atomic.AtomicBoolean;

public interface Lifecycle {

    public void start();
    public void stop();
    public AtomicBoolean isRunning();

}
