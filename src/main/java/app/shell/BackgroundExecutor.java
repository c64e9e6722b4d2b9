/*
 * Lazily creates one process-wide single-thread executor, so tasks submitted through getExecutor
 * run one at a time in submission order.
 */
package app.shell;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
    private static BackgroundExecutor instance;
    private final Executor executor;

    private BackgroundExecutor() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }
}
