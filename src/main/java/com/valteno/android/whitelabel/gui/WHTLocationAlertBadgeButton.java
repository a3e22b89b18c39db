/*
 * The location alert badge. It starts with the yellow alert image and highlights its background
 * while the image is pressed. It maps each alert level, with or without lightning, to a grey,
 * yellow, orange or red image. Clicks set on the button go to its image.
 */
package com.valteno.android.whitelabel.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valteno.android.common.feeds.datamodel.locationalert.WDTAlert;
import com.valteno.android.whitelabel.R;

public final class WHTLocationAlertBadgeButton extends WHTAlertBadgeButton {

    public WHTLocationAlertBadgeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // The base constructor has already built imageView. This class-private initViews then only
        // sets the image and the touch highlight.
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public WHTLocationAlertBadgeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WHTLocationAlertBadgeButton(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        this.imageView.setImageResource(R.drawable.alert_badge_yellow);

        // The background highlight changes only on down, up and cancel. Other touch actions leave
        // it as it is.
        this.imageView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Highlights the whole button while the image is pressed and clears it on release or
                // cancel.
                // Returning false lets the click still reach the image.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        WHTLocationAlertBadgeButton.this.setBackgroundResource(com.go.abclocal.wpvi.android.weather.R.color.sidebarRowBackgroundHighlightColor);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        WHTLocationAlertBadgeButton.this.setBackgroundResource(android.R.color.transparent);
                        break;
                }

                return false;
            }
        });
    }

    @Override
    protected void showDefaultBadge() {
        this.imageView.setImageResource(R.drawable.alert_badge_grey);
    }

    @Override
    protected void setBadgeForLevel(WDTAlert.AlertLevel level, boolean isLightning) {
        // Lightning chooses the ltg_ variant of each colour: CLEAR is grey, ADVISORY yellow, WATCH
        // orange and WARNING red. Any other level keeps the lightning grey default.
        int resId = R.drawable.ltg_alert_badge_grey;

        switch (level) {
            case CLEAR:
                resId = isLightning ? R.drawable.ltg_alert_badge_grey : R.drawable.alert_badge_grey;
                break;
            case ADVISORY:
                resId = isLightning ? R.drawable.ltg_alert_badge_yellow : R.drawable.alert_badge_yellow;
                break;
            case WATCH:
                resId = isLightning ? R.drawable.ltg_alert_badge_orange : R.drawable.alert_badge_orange;
                break;
            case WARNING:
                resId = isLightning ? R.drawable.ltg_alert_badge_red : R.drawable.alert_badge_red;
                break;
        }

        this.imageView.setImageResource(resId);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Clicks go to the inner image, not the layout. They therefore arrive after the touch
        // listener above, which returns false and lets them through.
        this.imageView.setOnClickListener(onClickListener);
    }
}
