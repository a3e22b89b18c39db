package com.valteno.android.common.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A RadioGroup shown as a row of segments (its buttons laid out side by side).
 */
public class WDTSegmentedRadioGroup extends RadioGroup {

    public WDTSegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
