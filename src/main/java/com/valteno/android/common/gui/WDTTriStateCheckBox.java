/*
 * Frame layout that stacks a CheckBox and an indeterminate spinner, both centred, and forwards the
 * checkable calls to the CheckBox. Created from code, it builds the children at once. Inflated
 * from XML, it first reads a style resource id and builds the children in onFinishInflate, so the
 * CheckBox can be themed with that style. The spinner stands for the in-between state, and
 * setChecked hides it again.
 */
package com.valteno.android.common.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.valteno.android.common.R;

import unnamed.ResourceUtils;

public class WDTTriStateCheckBox extends FrameLayout implements Checkable {

    private CheckBox checkBox;
    private ProgressBar spinner;

    /**
     * Style resource id, applied to the internal Android <code>CheckBox</code> widget
     */
    private int styleResId;

    public WDTTriStateCheckBox(Context context) {
        super(context);
        // With no attributes, styleResId stays 0 and a plain CheckBox is built.
        createChildViews();
    }

    public WDTTriStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are not built here; onFinishInflate builds them once styleResId is known.
        readStyle(context, attrs);
    }

    public WDTTriStateCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyle(context, attrs);
    }

    /**
     * Read WDTTriStateCheckBox XML attributes.
     * The <code>styleResId</code> attribute is not applied to this view, instead,
     * it is used on the internal <code>CheckBox</code> view.
     * @param context context app is running in
     * @param attrs XML attributes defining the custom checkbox
     */
    private void readStyle(Context context, AttributeSet attrs) {

        final TypedArray a = ResourceUtils.obtainStyledAttributes(context, attrs, R.styleable.WDTTriStateCheckBox);
        if (a != null) {
            this.styleResId = ResourceUtils.getResourceIdFromArray(a, R.styleable.WDTTriStateCheckBox_styleResId, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.createChildViews();
    }

    private void createChildViews() {

        final Context c = getContext();
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                                        Gravity.CENTER
                );

        // The style reaches the CheckBox through a theme-wrapped context; when styleResId is 0 the
        // plain context is used.
        this.checkBox = (this.styleResId != 0) ?
                new CheckBox(new ContextThemeWrapper(c, this.styleResId)) :
                new CheckBox(c);
        this.checkBox.setVisibility(View.VISIBLE);
        this.addView(this.checkBox, params);

        this.spinner = new ProgressBar(c);
        this.spinner.setVisibility(View.INVISIBLE);
        this.spinner.setIndeterminate(true);
        this.addView(this.spinner, params);
    }

    public void showSpinner() {
        // The children must already exist, so on an inflated view this works only after
        // onFinishInflate; the same holds for the other forwarding methods.
        this.spinner.setVisibility(View.VISIBLE);
    }

    public void setIndeterminate(boolean indeterminate) {

        this.spinner.setVisibility((indeterminate) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // setEnabled and setClickable go only to the inner CheckBox without calling super, so the
        // frame keeps its own enabled and clickable flags.
        this.checkBox.setEnabled(enabled);
    }

    @Override
    public void setClickable(boolean clickable) {
        this.checkBox.setClickable(clickable);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting a definite value ends the in-between state, so the spinner is hidden first.
        this.spinner.setVisibility(View.INVISIBLE);
        this.checkBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return this.checkBox.isChecked();
    }

    @Override
    public void toggle() {
        this.checkBox.toggle();
    }

    public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
        // The wrapper passes the inner CheckBox as buttonView, not this frame. listener must not
        // be null, because the wrapper calls it unconditionally.
        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(buttonView, isChecked);
            }
        });
    }
}
