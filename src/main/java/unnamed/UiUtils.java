/*
 * Main-thread UI helpers: alerts and toasts posted through ThreadUtils, soft-keyboard control, a
 * one-shot layout callback, and a launch-image fade. fadeOutLaunchImage first shows a launch image
 * chosen by device type and orientation, waits the given delay, runs a 300 ms fade, then removes
 * the image from its parent. After the fade, tablets go back to sensor orientation and the
 * callback runs.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.valteno.android.common.R;
import com.valteno.android.common.application.WDTBaseApplication;

public final class UiUtils {

    public static void showAlert(final Context context, final String title, final String message) {
        // Posted to the main thread so callers on any thread can show the dialog.
        ThreadUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (title != null) {
                    builder.setTitle(title);
                }
                builder.setMessage(message);
                // Not cancelable, so back or outside taps do not close it; only the OK button
                // does.
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    public static void showToast(final String message) {
        ThreadUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // The application context is used, so no activity is needed.
                final Toast toast = Toast.makeText(WDTBaseApplication.getInstance(), message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public static void toggleKeyboard() {
        final InputMethodManager imm = (InputMethodManager) WDTBaseApplication.getInstance().getApplicationContext().getSystemService("input_method");
        // Toggling hides the keyboard if shown and forces it up if hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideKeyboard(final View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService("input_method");
        // The view's window token tells the input method which window to close the keyboard for.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboardForActivity(final Activity activity) {
        // With no focused view, nothing is hidden.
        final View view = activity.getCurrentFocus();
        if (view != null) {
            hideKeyboard(view);
        }
    }

    @SuppressLint({ "NewApi" })
    public static int getDialogTheme() {
        // Holo dialog theme from Honeycomb on, the older dialog theme below it.
        return ApiLevels.isHoneycombOrLater() ? android.R.style.Theme_Holo_Dialog : android.R.style.Theme_Dialog;
    }

    // Calls back on the first layout pass, then stops listening.
    public static void onLayoutReady(final View view, final LayoutCallback callback) {
        if (view != null && callback != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    callback.onLayoutReady();
                    // The observer is fetched again and checked for liveness, since the one used
                    // to register may no longer be alive by now.
                    final ViewTreeObserver observer = view.getViewTreeObserver();
                    if (observer.isAlive()) {
                        ApiLevels.removeLayoutListener(observer, this);
                    }
                }
            });
        }
    }

    public static void fadeOutLaunchImage(final Activity activity, final ImageView imageView, final long delayMillis, final AnimationCallback callback) {
        // Both the image and the callback must be non-null, or nothing is shown or animated.
        if (imageView != null && callback != null) {
            showLaunchImage(imageView);
            ThreadUtils.runOnMainThreadDelayed(new Runnable() {

                @Override
                public void run() {
                    final Animation fadeAnimation = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.fadeout_image);
                    // Sets the duration to 300 ms, replacing any duration from the animation
                    // resource.
                    fadeAnimation.setDuration(300L);
                    fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            removeFromParent(imageView);
                            // Restores device-driven orientation on tablets once the fade ends.
                            if (ScreenUtils.isTablet()) {
                                // Orientation follows the device again.
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                            if (callback != null) {
                                callback.onFinished();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(final Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(final Animation animation) {
                        }
                    });
                    imageView.startAnimation(fadeAnimation);
                }
            }, delayMillis);
        }
    }

    private static void showLaunchImage(final ImageView imageView) {
        String drawableName = null;
        // Phones get one image; tablets choose a portrait or landscape image from the current
        // orientation.
        if (ScreenUtils.isNotTablet()) {
            drawableName = "launch_image_phone";
        } else if (ScreenUtils.isPortrait()) {
            drawableName = "launch_image_tablet_portrait";
        } else {
            drawableName = "launch_image_tablet_landscape";
        }
        if (drawableName != null) {
            final int resourceId = ResourceUtils.getDrawableResourceId(drawableName);
            // A zero id leaves the image view unchanged and hidden state untouched.
            if (resourceId != 0) {
                imageView.setImageResource(resourceId);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void removeFromParent(final View view) {
        if (view != null) {
            // The parent is cast to ViewGroup; a view with no parent is left as it is.
            final ViewGroup vgParent = (ViewGroup) view.getParent();
            if (vgParent != null) {
                vgParent.removeView(view);
            }
        }
    }

    public interface AnimationCallback {
        void onFinished();
    }

    public interface LayoutCallback {
        void onLayoutReady();
    }
}
