package unnamed;

import com.valteno.android.common.application.ApplicationStateListener;
import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.common.application.WDTBaseApplication;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task at a fixed rate while the app is in the foreground. It pauses when the app goes to
 * the background and, on return, runs at once if a run is overdue.
 */
public class RepeatingTask implements ApplicationStateListener {

    /**
     * Shared by all instances; made on first use.
     */
    private static ScheduledExecutorService scheduler = null;

    private ScheduledFuture future;
    private long period;
    private long nextRunTime;
    private long initialDelay;

    private Runnable task;

    private boolean paused;
    private boolean useMainThread;

    public RepeatingTask(Runnable task, long period) {
        // use main thread (default), period interval for initial delay.
        init(task, period, period, true);
    }

    public RepeatingTask(Runnable task, long period, long initialDelay, boolean useMainThread) {
        init(task, period, initialDelay, useMainThread);
    }

    private void init(Runnable task, long period, long initialDelay, boolean useMainThread) {
        this.task = task;
        this.initialDelay = initialDelay;
        this.period = period;
        this.useMainThread = useMainThread;

        // next run time is ready immediately
        this.nextRunTime = 0;

        // Registers for foreground and background changes before the first schedule.
        WDTApplicationStateService.addListener(this);
        startScheduler();
    }

    private Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {
            runTask();
        }
    };

    /**
     * Runs on the scheduler thread at each tick. With useMainThread the task is posted to the main
     * thread; otherwise it runs here, on the scheduler thread.
     */
    public void runTask() {
        // If application state allows it, and the task should run
        if (WDTBaseApplication.getInstance().isInForeground()) {
            try {
                if (!paused && task != null) {
                    if (useMainThread) {
                        ThreadUtils.getMainHandler().post(task);
                    } else {
                        task.run();
                    }

                    // Each run moves the due time one period ahead; isDue checks against it.
                    resetPeriodTimer();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void pause() {
        paused = true;
        stopScheduler();
    }

    /**
     * Catch-up on return: if the due time passed while paused, the task runs once at once instead
     * of waiting for the first tick.
     */
    public void resume() {
        paused = false;
        if (isDue()) {
            runTask();
        }
        startScheduler();
    }

    private void startScheduler() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        // A non-null future means the task is already scheduled; stopScheduler clears it.
        if (future == null) {
            future = scheduler.scheduleAtFixedRate(tickRunnable, initialDelay, period, TimeUnit.MILLISECONDS);

            // Keep track of the time so manual checks can be made when returning from pause.
            resetInitialTimer();
        }
    }

    private void stopScheduler() {
        // Only this instance's run is cancelled: the scheduler is shared, and shutting it down
        // would stop the other instances' runs while their futures stay set, so they would never
        // be scheduled again.
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }

    @Override
    public void onApplicationForeground() {
        resume();
    }

    @Override
    public void onApplicationBackground() {
        pause();
    }

    /**
     * After scheduling, the first run is due initialDelay milliseconds from now.
     */
    private void resetInitialTimer() {
        nextRunTime = System.currentTimeMillis() + initialDelay;
    }

    private void resetPeriodTimer() {
        this.nextRunTime = System.currentTimeMillis() + period;
    }

    /**
     * True only once the stored due time is strictly in the past.
     */
    private boolean isDue() {
        return nextRunTime < System.currentTimeMillis();
    }
}
