/*
 * Image toggle button that adds an indeterminate spinner to its parent after its first layout and
 * shows or hides it on request. The layout listener creates the spinner once, then removes itself.
 * showSpinner and hideSpinner toggle the spinner's visibility, and pressing the button or setting
 * its checked state hides it.
 */
package com.valteno.android.common.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import unnamed.ApiLevels;

/**
 * Toggle button with an indeterminate spinner added next to it in the parent
 * layout. The spinner is hidden whenever the button is <code>pressed</code>
 * or <code>checked</code>.
 */
public class WDTTriStateToggleButton extends WDTImageToggleButton {

    private ProgressBar spinner;

    /**
     * Removes itself after its first call, so only one spinner is ever added to the parent.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            addSpinner();
            unregisterLayoutListener();
        }
    };

    public WDTTriStateToggleButton(final Context context) {
        super(context);
        initialize();
    }

    public WDTTriStateToggleButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        registerLayoutListener();
    }

    private void addSpinner() {

        Context c = this.getContext();
        final ViewGroup parent = (ViewGroup)this.getParent();
        // Reuses the button's layout params, so the parent sizes the spinner by the same rules;
        // the parent must be a ViewGroup.
        ViewGroup.LayoutParams params = this.getLayoutParams();

        this.spinner = new ProgressBar(c);
        this.spinner.setVisibility(View.INVISIBLE);
        this.spinner.setIndeterminate(true);
        parent.addView(this.spinner, params);
    }

    public void showSpinner() {
        // spinner is null until the first layout, so this method and hideSpinner need the view to
        // have been laid out.
        this.spinner.setVisibility(View.VISIBLE);
    }

    public void hideSpinner() {
        this.spinner.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        this.spinner.setVisibility(INVISIBLE);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        this.spinner.setVisibility(INVISIBLE);
    }

    private void registerLayoutListener() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void unregisterLayoutListener() {
        ApiLevels.removeLayoutListener(this.getViewTreeObserver(), layoutListener);
    }
}
