/*
 * Checks that PeriodicRunner waits before its first run, then repeats, and calls its task on a
 * thread other than the test's.
 */
package com.valteno.android.googlemapslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeriodicRunnerJobsTest {

    @Test
    public void runsFirstAfterItsDelayThenEveryPeriodOnItsOwnThread() throws Exception {
        final Semaphore runs = new Semaphore(0);
        final Thread main = Thread.currentThread();
        // A one-element array lets the anonymous task update the flag, and &= keeps it false once
        // any run lands on the test thread.
        final boolean[] offMain = {true};
        new PeriodicRunner(new Runnable() {
            @Override
            public void run() {
                offMain[0] &= Thread.currentThread() != main;
                runs.release();
            }
        }, 1000, 500);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, runs.availablePermits());
        // The runs happen on another thread, so tryAcquire waits up to 5 s of real time for three
        // of them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        assertTrue(runs.tryAcquire(3, 5, TimeUnit.SECONDS));
        assertTrue(offMain[0]);
    }
}
