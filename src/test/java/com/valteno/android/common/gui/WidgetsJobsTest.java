/*
 * Tests the custom widgets on a plain Activity: WDTTriStateCheckBox built from layout attributes,
 * WDTTriStateToggleButton and WDTProgressToggleButton added to a FrameLayout, and
 * TextStyleAttributes applied to a TextView. The tri-state widgets show a spinner view while
 * pending and hide it once a checked state is set. The progress button's ring is checked by
 * drawing the button into a bitmap and reading one pixel's alpha.
 */
package com.valteno.android.common.gui;

import static com.valteno.android.whitelabel.fragments.media.SectionHost.startActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.go.abclocal.wpvi.android.weather.R;

import com.valteno.android.common.location.LocationServiceBinding;
import com.valteno.android.whitelabel.fragments.media.SectionHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes draw render real pixels, which ringPixelAlpha reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsJobsTest {

    // The app counts started activities across tests; stop the ones this test started.
    @org.junit.After
    public void stopActivity() {
        // Ends the activities started through SectionHost.startActivity, which setUp uses.
        SectionHost.stopStarted();
    }


    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        // Starting the activity brings the app to the foreground and binds the location service,
        // so its binder is registered first.
        LocationServiceBinding.register();
        activity = startActivity(Activity.class);
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    @Test
    public void triStateCheckBoxFromLayoutAttributesShowsSpinnerWhilePending() {
        // Sets the box's styleResId attribute to the PostcardCaptionText style.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.styleResId, "@style/PostcardCaptionText").build();
        // What the layout inflater does: construct with the attributes, then finish inflating.
        WDTTriStateCheckBox box = new WDTTriStateCheckBox(activity, attrs);
        box.onFinishInflate();

        // After inflation, child 0 is the check box and child 1 the spinner. The inner box's
        // context is a ContextThemeWrapper, and the spinner starts hidden.
        CheckBox inner = (CheckBox) box.getChildAt(0);
        View spinner = box.getChildAt(1);
        assertTrue(inner.getContext() instanceof ContextThemeWrapper);
        assertEquals(View.INVISIBLE, spinner.getVisibility());

        // Pending shows the spinner, setting a checked state hides it again, and toggle flips the
        // state.
        box.setIndeterminate(true);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        box.setChecked(true);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertTrue(box.isChecked());
        box.toggle();
        assertFalse(box.isChecked());
    }

    @Test
    public void triStateToggleButtonAddsItsSpinnerAfterLayoutAndClicksToggle() {
        WDTTriStateToggleButton button = new WDTTriStateToggleButton(activity);
        parent.addView(button, new FrameLayout.LayoutParams(80, 80));
        // The spinner joins the parent only after layout, so the looper must run before the child
        // count reaches 2.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, parent.getChildCount());
        View spinner = parent.getChildAt(1);
        button.showSpinner();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // A click checks the button and hides the spinner.
        button.performClick();
        assertTrue(button.isChecked());
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertTrue(button.getDrawableState().length > 0);
    }

    @Test
    public void progressToggleButtonDrawsItsRingOnceProgressIsSet() {
        WDTProgressToggleButton button = new WDTProgressToggleButton(activity);
        button.setBackground(null);
        // Before its first layout, too.
        button.setChecked(false);
        // The button is 100 px square, matching the bitmap that ringPixelAlpha draws into.
        parent.addView(button, new FrameLayout.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();

        // The ring's top sits at the stroke inset (5 px padding + 10 px stroke).
        assertEquals(0, ringPixelAlpha(button));
        // With no progress there is no ring at the sampled pixel; after progress 50 of 100 the
        // ring covers it. The parent still holds the button and one added view.
        button.setProgress(50);
        button.setProgressMax(100);
        assertNotEquals(0, ringPixelAlpha(button));
        assertEquals(2, parent.getChildCount());
    }

    private static int ringPixelAlpha(View view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The unsigned shift by 24 keeps the top byte of the ARGB pixel, its alpha, as a value
        // from 0 to 255. x = 50 is the centre of the 100 px bitmap.
        return bitmap.getPixel(50, 15) >>> 24;
    }

    @Test
    public void textStyleAttributesApplyNamedStyleSizeAndColour() {
        TextView view = new TextView(activity);
        new TextStyleAttributes(activity, "PostcardCaptionText").applyTo(view);
        // 18 sp converted with the activity's display metrics is the size the PostcardCaptionText
        // style is expected to set.
        float expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                activity.getResources().getDisplayMetrics());
        assertEquals(expected, view.getTextSize(), 0.01);
        assertEquals(0xFFFFEB3B, view.getCurrentTextColor());

        // A colour state list gives its default colour.
        new TextStyleAttributes(activity, "TextAppearance.AppCompat.Widget.Button.Colored").applyTo(view);
        // The expected colour is read from the same resource under the activity's theme.
        assertEquals(activity.getResources().getColorStateList(R.color.abc_btn_colored_text_material,
                activity.getTheme()).getDefaultColor(), view.getCurrentTextColor());
    }
}
