/*
 * setChecked is the single place where the flag changes, and toggle and performClick both go
 * through it. A change asks for a drawable-state rebuild, which onCreateDrawableState answers by
 * merging in state_checked.
 */
package com.valteno.android.common.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * An image button that keeps a checked state; a click toggles it, and the drawable state carries
 * state_checked so a selector image can show it.
 */
public class WDTImageToggleButton extends ImageButton implements Checkable {

    /**
     * The one extra state that is merged in while the button is checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public WDTImageToggleButton(final Context context) {
        super(context);
    }

    public WDTImageToggleButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value skips refreshDrawableState, so there is no needless rebuild.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }

    @Override
    public boolean performClick() {
        // Toggled before super, so click listeners already read the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One slot more than asked for is reserved, because mergeDrawableStates writes into the
        // free space of this array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
