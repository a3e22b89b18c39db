/*
 * Reads text size and colour from a named style resource and applies them to a TextView. The
 * constructor resets the fields to sentinel defaults, reads the style's attributes and converts
 * the size string to pixels. applyTo then sets only the values that differ from those defaults.
 */
package com.valteno.android.common.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import unnamed.ResourceUtils;
import unnamed.ScreenUtils;

public class TextStyleAttributes {

    private static String DIP_SUFFIX = "dip";
    private static String DP_SUFFIX = "dp";
    private static String SP_SUFFIX = "sp";
    private static String PX_SUFFIX = "px";

    private static float DEFAULT_SIZE = 0;
    private static int DEFAULT_COLOR = Color.rgb(0x01, 0x01, 0x01);

    /**
     * The position of each attribute here is the index used with the TypedArray in
     * applyAttributes: 0 is size, 1 is colour and 2 is shadow colour.
     */
    private static int[] styleAttributes() {

        return new int[] {android.R.attr.textSize,
                android.R.attr.textColor,
                android.R.attr.shadowColor};
    }

    private float textSize;
    private int textColor;

    public TextStyleAttributes(final Context c, final String styleName) {

        resetDefaults();

        final TypedArray a = c.obtainStyledAttributes(ResourceUtils.getResourceIdByType(styleName, "style"),
                                                            styleAttributes());
        if (a != null) {

            applyAttributes(a);
            // Recycled only after every read, because a TypedArray must not be used once recycled.
            a.recycle();
        }
    }

    private void resetDefaults() {

        this.textSize = DEFAULT_SIZE;
        this.textColor = DEFAULT_COLOR;
    }

    private void applyAttributes(final TypedArray a) {

        String size = a.getString(0);
        String textcolor = a.getString(1);
        a.getString(2);

        if (size != null) {
            this.textSize = parseSize(size);
        }

        if (textcolor != null) {

            // A colour or a colour state list, whose default colour is taken.
            this.textColor = a.getColor(1, DEFAULT_COLOR);
        }
    }

    /**
     * The size arrives as text with a unit suffix: "14.0sp" becomes 14.0 and goes through spToPx,
     * while "20px" is used as is. Any other unit yields 0, which equals DEFAULT_SIZE, so applyTo
     * leaves the view's size alone.
     */
    private float parseSize(final String sizeStr) {

        float size = 0;
        if (sizeStr.endsWith(DIP_SUFFIX)) {

            size = ScreenUtils.dpToPx(stripUnit(sizeStr, DIP_SUFFIX));
        } else if (sizeStr.endsWith(DP_SUFFIX)) {

            size = ScreenUtils.dpToPx(stripUnit(sizeStr, DP_SUFFIX));
        } else if (sizeStr.endsWith(SP_SUFFIX)) {

            size = ScreenUtils.spToPx(stripUnit(sizeStr, SP_SUFFIX));
        } else if (sizeStr.endsWith(PX_SUFFIX)) {

            size = stripUnit(sizeStr, PX_SUFFIX);
        }
        return size;
    }

    private static Float stripUnit(final String value, final String unit) {
        return Float.valueOf(value.substring(0, value.length() - unit.length()));
    }

    public void applyTo(final TextView view) {

        if (this.textSize != DEFAULT_SIZE) {
            // textSize is already in pixels, so it is set in pixel units to avoid scaling it a
            // second time.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }

        // A style whose colour is exactly DEFAULT_COLOR cannot be told apart from "no colour" and
        // is not applied.
        if (this.textColor != DEFAULT_COLOR) {
            view.setTextColor(this.textColor);
        }
    }
}
