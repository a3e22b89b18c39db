/*
 * Runs the whole app once under Robolectric, starting the stub server on stubs/data. It builds the
 * splash and advances its timers until the splash launches WHTMainActivity, then builds that
 * activity with the launching intent and waits for server replies. It opens any license dialog
 * activity the main screen started and prints the visible text of that dialog and of the main
 * screen. Finally it draws the main screen into target/main-screen.png. start() owns the server's
 * lifetime, run() performs these steps in order, and collectText walks the view tree.
 */
package com.valteno.android.whitelabel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteno.android.common.licensing.WDTLicenseDialogActivity;
import com.valteno.android.common.location.LocationServiceBinding;
import com.valteno.android.whitelabel.gui.WHTSplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/**
 * The start command (README): runs the app in Robolectric against the local server stand-in on
 * stubs/data, from the splash to the main screen, prints the screen's visible text and writes
 * target/main-screen.png. Not a test: surefire's default includes leave it out of the normal run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        server.start(new File("stubs/data"));
        try {
            // The finally block stops the server even when run throws, for example when the splash
            // never starts the main activity.
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        // Registered before any activity is built.
        LocationServiceBinding.register();

        Activity splash = Robolectric.buildActivity(WHTSplashActivity.class).setup().get();
        System.out.println("Splash shown: " + splash.getClass().getName());

        // The splash's timers: 2000 ms wait, 300 ms fade, then it starts the main activity.
        Intent mainIntent = null;
        // Advances looper time in 100 ms steps, up to 10000 ms, so the splash timers fire. Each
        // step drains every activity start the splash recorded, and the loop ends once one of them
        // is WHTMainActivity.
        for (int ms = 0; ms < 10000 && mainIntent == null; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started;
            while ((started = shadowOf(splash).getNextStartedActivity()) != null) {
                System.out.println("Started by the splash: " + started.getComponent().getClassName());
                if (WHTMainActivity.class.getName().equals(started.getComponent().getClassName())) {
                    mainIntent = started;
                }
            }
        }
        if (mainIntent == null) {
            throw new AssertionError("The splash did not start WHTMainActivity");
        }

        // Built with the splash's own intent, so the main screen receives whatever the splash put
        // in it.
        WHTMainActivity main = Robolectric.buildActivity(WHTMainActivity.class, mainIntent).setup().get();
        // Let the station config and other replies from the server stand-in arrive and be shown.
        for (int i = 0; i < 30; i++) {
            // The real sleep lets background threads deliver their replies, and the looper advance
            // then runs what they posted.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        Intent started;
        // Drains every activity start the main screen recorded, but builds and shows only the
        // license dialog activity.
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            System.out.println("Started by the main screen: " + started.getComponent().getClassName());
            if (WDTLicenseDialogActivity.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildActivity(WDTLicenseDialogActivity.class, started).setup();
                shadowOf(Looper.getMainLooper()).idle();
                // The latest dialog, if there is one, is read for its visible text.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null) {
                    StringBuilder text = new StringBuilder();
                    collectText(dialog.getWindow().getDecorView(), text);
                    System.out.println("Licence dialog (licence server stand-in refuses):" + text);
                }
            }
        }

        View screen = main.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(screen, text);
        System.out.println("Main screen (" + main.getClass().getName() + "), visible text:" + text);

        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // The quality value 100 is only a hint, and PNG ignores it because it is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath() + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }

    private static void collectText(View view, StringBuilder out) {
        // A hidden view is skipped along with its whole subtree; isShown also checks the view's
        // ancestors.
        if (!view.isShown()) {
            return;
        }
        // Each non-empty TextView adds one indented line, and buttons are TextViews too, so their
        // labels appear.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append("\n  ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses into the children in order, so the text follows view-tree order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
