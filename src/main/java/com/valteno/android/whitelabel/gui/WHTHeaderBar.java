/*
 * A Toolbar that carries a right-aligned horizontal row of action views. The row is created in
 * each constructor and added to the toolbar in onFinishInflate, which runs after XML inflation.
 * Callers reset it with clearActions and append buttons with addAction. Margins and spacer widths
 * scale with the device type.
 */
package com.valteno.android.whitelabel.gui;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import unnamed.ScreenUtils;

public class WHTHeaderBar extends Toolbar {

    private LinearLayout actionContainer;

    public WHTHeaderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContainer(context);
    }

    public WHTHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContainer(context);
    }

    public WHTHeaderBar(Context context) {
        super(context);
        initContainer(context);
    }

    private void initContainer(Context context) {
        actionContainer = new LinearLayout(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The row takes full toolbar height and only the width its actions need. Gravity RIGHT
        // pins it to the end. Its right margin is 10 dp on tablets and 5 dp elsewhere.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.rightMargin = this.getRightMargin();
        layoutParams.gravity = Gravity.RIGHT;
        this.addView(actionContainer, layoutParams);

    }

    public void clearActions() {
        this.actionContainer.removeAllViews();
    }

    public void addAction(View button) {
        // A spacer view goes before every button except the first. Two buttons give button,
        // spacer, button as three children, and the spacers count toward getChildCount.
        int count = this.actionContainer.getChildCount();

        if (count > 0) {
            int margin = this.getSpacerWidth();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin, LinearLayout.LayoutParams.MATCH_PARENT);
            View separator =  new View(button.getContext());
            this.actionContainer.addView(separator, layoutParams);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The button's own LinearLayout params are reused, so its weights and margins are kept.
        // Any other kind of params is replaced by wrap-content width and full height. In both
        // cases gravity is forced to center vertically.
        ViewGroup.LayoutParams params = button.getLayoutParams();

        if (params != null && params instanceof LinearLayout.LayoutParams) {
            layoutParams = (LinearLayout.LayoutParams) params;
        }

        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        this.actionContainer.addView(button, layoutParams);
    }

    private int getRightMargin() {
        float margin = ScreenUtils.isTablet() ? 10 : 5;
        return (int) ScreenUtils.dpToPx(margin);
    }

    /**
     * 20 dp on tablets and 10 dp elsewhere, converted to pixels.
     */
    private int getSpacerWidth() {
        float width = ScreenUtils.isTablet() ? 20 : 10;
        return (int) ScreenUtils.dpToPx(width);
    }

    public interface HeaderBarProvider {
        WHTHeaderBar getHeaderBar();
    }
}
