package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, on a new thread or as an AsyncTask.
 */
public final class ThreadUtils {
    private static Handler mainHandler;

    private ThreadUtils() {
    }

    /**
     * One shared handler on the main looper, so removeFromMainThread can take back what
     * runOnMainThreadDelayed posted.
     */
    public static synchronized Handler getMainHandler() {
        Looper mainLooper = Looper.getMainLooper();
        if (mainHandler == null || mainHandler.getLooper() != mainLooper) {
            mainHandler = new Handler(mainLooper);
        }
        return mainHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeFromMainThread(Runnable runnable) {
        getMainHandler().removeCallbacks(runnable);
    }

    public static void runOnNewThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Runs the task on the shared thread pool, so tasks do not wait for one another. Callers pass
     * the parameters as one array.
     */
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
