/*
 * Holds one shared thread pool for asynchronous work. The pool is built once when the class loads
 * and is handed out through getExecutor, with pool sizes based on the processor count and worker
 * threads made by AsyncThreadFactory.
 */
package concurrency;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Collects asynchronous executor methods.
 */

public abstract class AsyncExecutors {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors, the core size is 5 and the maximum is 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = 2 * CPU_COUNT + 1;
    private static final int KEEP_ALIVE = 1;

    private static final ThreadFactory threadFactory = new AsyncThreadFactory();
    /**
     * This queue has no bound, so once all core threads are busy, further tasks wait here instead
     * of starting extra threads.
     */
    private static final BlockingQueue poolWorkQueue = new LinkedBlockingQueue();

    // general purpose executor
    private static final Executor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, poolWorkQueue,
            threadFactory);

    /**
     * @return an executor to handle async methods
     */
    public static Executor getExecutor() {
        return executor;
    }
}
