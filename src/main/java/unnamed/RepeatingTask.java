package unnamed;

import android.os.Handler;
import android.os.Looper;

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
     * Shared by all instances. Stopping any instance shuts it down, and the next start creates a
     * new one.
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
     * Runs on the scheduler thread at each tick. The task is posted, not run here. The thread is
     * given a Looper so a plain Handler can be created there when the main thread is not used.
     */
    public void runTask() {
        // If application state allows it, and the task should run
        if (WDTBaseApplication.getInstance().isInForeground()) {
            try {
                if (!paused && task != null) {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }

                    Handler handler = useMainThread ? ThreadUtils.getMainHandler() : new Handler();

                    handler.post(task);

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
        startScheduler();
        if (isDue()) {
            runTask();
        }
    }

    private void startScheduler() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        // A non-null future means the task is already scheduled; only the cancel task in
        // stopScheduler clears it.
        if (future == null) {
            future = scheduler.scheduleAtFixedRate(tickRunnable, initialDelay, period, TimeUnit.MILLISECONDS);

            // Keep track of the time so manual checks can be made when returning from pause.
            resetInitialTimer();
        }
    }

    private void stopScheduler() {
        if (scheduler != null) {
            // The cancel is queued on the scheduler itself before shutdown. A zero-delay task
            // queued before shutdown still runs, so the future is cancelled and cleared.
            Runnable cancelRun = new Runnable() {
                @Override
                public void run() {
                    // Manually cancel the runnable
                    future.cancel(true);
                    future = null;
                }
            };

            scheduler.schedule(cancelRun, 0, TimeUnit.SECONDS);
            scheduler.shutdown();
            scheduler = null;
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
