package com.valteno.android.googlemapslib;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task first after firstExecution ms, then every periodMs, each run on a new thread.
 */
class PeriodicRunner {
    private Runnable task;
    private long periodMs;
    private Handler handler;

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // Each run starts its own thread, so runs overlap when the task outlasts the period.
            Thread t = new Thread(task);
            t.start();
            // A new thread has been kicked off, so we can post a delay task
            // and wake up after the specified periodMs has elapsed
            handler.postDelayed(tickTask, periodMs);
        }
    };

    public PeriodicRunner(Runnable runnable, long period, long firstExecution) {
        task = runnable;
        periodMs = period;

        // Make sure the current thread has a Looper
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // Ticks fire only while this thread's looper is looping.
        handler = new Handler();
        // Note: A handler is thread-bound, so the thread it was created on hosts its message handling code
        handler.postDelayed(tickTask, firstExecution);
    }

}
