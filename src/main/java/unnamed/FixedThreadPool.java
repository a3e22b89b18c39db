/*
 * Runs tasks on a pool fixed at maxThreads threads. Core and maximum sizes are equal and the queue
 * is bounded only by Integer.MAX_VALUE, so extra tasks wait instead of adding threads.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FixedThreadPool extends ThreadPoolExecutor {

    public FixedThreadPool(int maxThreads) {
        super(maxThreads, maxThreads, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE));
    }

    public void enqueue(Runnable runnable) {
        execute(runnable);
    }

    /**
     * Both resize setters are no-ops, so the size set in the constructor cannot be changed
     * afterwards.
     */
    @Override
    public final void setCorePoolSize(int newCorePoolSize) {
    }

    @Override
    public final void setMaximumPoolSize(int newMaximumPoolSize) {
    }
}
