/*
 * Robolectric tests cover two custom views. WHTHorizontalScrollViewWithListener tells its listener
 * of each scroll and snaps to the nearest panel as the clock advances.
 * WHTNonDispatchingRelativeLayout does not pass its pressed state to its children. Each test
 * starts a plain Activity through SectionHost so stopActivity can end it, after the location
 * service binding is registered.
 */
package com.valteno.android.whitelabel.gui;

import static com.valteno.android.whitelabel.fragments.media.SectionHost.startActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.valteno.android.common.location.LocationServiceBinding;
import com.valteno.android.whitelabel.fragments.media.SectionHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarouselJobsTest {

    // The app counts started activities across tests; stop the ones this test started.
    @org.junit.After
    public void stopActivity() {
        // Ends the activities this test started, because the app counts started activities across
        // tests.
        SectionHost.stopStarted();
    }


    @Before
    public void bindLocationService() {
        LocationServiceBinding.register();
    }

    @Test
    public void carouselReportsScrollsAndSnapsToNearestPanel() {
        Activity activity = startActivity(Activity.class);
        WHTHorizontalScrollViewWithListener carousel = new WHTHorizontalScrollViewWithListener(activity);
        LinearLayout panels = new LinearLayout(activity);
        for (int i = 0; i < 3; i++) {
            // Three 400×200 panels in a 400-wide carousel, so the furthest scroll position is 800.
            panels.addView(new View(activity), new LinearLayout.LayoutParams(400, 200));
        }
        carousel.addView(panels);
        activity.setContentView(carousel, new ViewGroup.LayoutParams(400, 200));
        // Idling lets layout run, so the scroll positions below are valid.
        shadowOf(Looper.getMainLooper()).idle();

        final List<Integer> reported = new ArrayList<Integer>();
        carousel.setHorizontalScrollViewListener(new WHTHorizontalScrollViewWithListener.ScrollListener() {
            @Override
            public void onScrolled(int x, int y, int oldx, int oldy) {
                reported.add(x);
            }
        });
        // Each scrollTo reports once, so two calls give two reports, the last at x=530.
        carousel.scrollTo(100, 0);
        carousel.scrollTo(530, 0);
        assertEquals(2, reported.size());
        assertEquals(530, (int) reported.get(1));

        // Frames: the clock moves on and each frame lets the smooth scroll advance.
        for (int frame = 0; frame < 40; frame++) {
            // 40 frames of 50 ms move the clock 2 s, and each computeScroll advances the smooth
            // scroll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            carousel.computeScroll();
        }
        // 530 is nearest the second panel at 400, less twice the 16 dp panel margin.
        int margin = activity.getResources().getDimensionPixelSize(
                com.go.abclocal.wpvi.android.weather.R.dimen.carousel_margin_left_right_panels);
        // 530 is 130 px past the panel at 400 and 270 px short of the one at 800, so it snaps to
        // the panel at 400, less twice the margin.
        assertEquals(400 - 2 * margin, carousel.getScrollX());
    }

    @Test
    public void nonDispatchingLayoutKeepsChildrenUnpressed() {
        Activity activity = startActivity(Activity.class);
        WHTNonDispatchingRelativeLayout layout = new WHTNonDispatchingRelativeLayout(activity);
        View child = new View(activity);
        // With duplicate parent state off, the child could only be pressed if the layout
        // dispatched its pressed state, which it must not do.
        child.setDuplicateParentStateEnabled(false);
        layout.addView(child);
        layout.setPressed(true);
        assertTrue(layout.isPressed());
        assertFalse(child.isPressed());
    }
}
