/*
 * Removes every location from LocationManager, newest index first, each time an intent arrives.
 * onHandleIntent starts a thread running purgeNextLocation and then blocks the service's worker
 * thread in waitForPurge, so the service does not finish before the asynchronous removals end.
 * Each successful removal callback starts the next one; a failed removal or an empty list calls
 * finishPurge, which sets purgeDone under the lock and wakes the waiter.
 */
package com.valteno.android.common.location;

import android.app.IntentService;
import android.content.Intent;

import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class WDTPurgeLocationsService extends IntentService {
    /**
     * Guards purgeDone and is the monitor the worker thread waits on.
     */
    private Object lock = new Object();
    private boolean purgeDone = false;

    public WDTPurgeLocationsService() {
        super("WDTPurgeLocationsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                purgeNextLocation();
            }
        };
        Thread thr = new Thread(r);
        // Reset before the thread starts, so a purge that ends at once cannot have its completion
        // overwritten and leave the waiter blocked.
        purgeDone = false;
        thr.start();

        waitForPurge();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void purgeNextLocation() {
        int count = LocationManager.getInstance().getLocationCount();

        if (count > 0) {
            List<WDTLocation> wdtLocations = LocationManager.getInstance().getLocations();

            // Always takes the last entry: with 3 locations it removes index 2, then index 1, then
            // index 0, and the next call sees 0 and finishes.
            WDTLocation locToRemove = wdtLocations.get(count - 1);

            LocationManager.getInstance().removeLocation(locToRemove, new LocationManager.Callback() {
                @Override
                public void onComplete(boolean removed) {
                    if (removed) {
                        purgeNextLocation();
                    } else {
                        // A failed removal ends the purge, leaving the remaining locations in
                        // place.
                        finishPurge();
                    }
                }
            });
        } else {
            finishPurge();
        }
    }
    private void finishPurge() {
        notifyWaiter();
    }

    private void waitForPurge() {
        synchronized (lock) {
            try {
                // The purge may already have finished (no locations), so wait only until it has.
                while (!purgeDone) {
                    // wait releases the lock so notifyWaiter can take it; an interrupt ends the
                    // wait early.
                    lock.wait();
                }
            } catch (InterruptedException e) { }
        }
    }

    private void notifyWaiter() {
        synchronized (lock) {
            purgeDone = true;
            // One notify is enough because onHandleIntent is the only thread that waits.
            lock.notify();
        }
    }

}
