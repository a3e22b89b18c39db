/*
 * Static checks of the running SDK level against fixed platform version codes, plus a
 * layout-listener removal that picks the platform call matching that level.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;

public final class ApiLevels {

    // Loads the AsyncTask class ahead of its first use.
    public static void ensureAsyncTaskLoaded() {
        // A ClassNotFoundException is swallowed, so this call never throws for a missing class.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (final ClassNotFoundException e) {
        }
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeLayoutListener(final ViewTreeObserver viewTreeObserver, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Jelly Bean added removeOnGlobalLayoutListener; older levels only have the deprecated
        // spelling, which the suppression covers.
        if (isJellyBeanOrLater()) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(listener);
        }
    }
}
