/*
 * A HorizontalScrollView that reports each scroll to a listener and snaps to the nearest panel
 * once scrolling stops. Each scroll change starts a settle loop that re-checks the position every
 * 300 ms. Once the position holds still, snapToPanel disables scroll handling and smooth-scrolls
 * to a panel boundary. The next still check then clears the snap state and turns handling back on.
 * The loop and the snap share the flags and positions stored in the fields below.
 */
package com.valteno.android.whitelabel.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.go.abclocal.wpvi.android.weather.R;

/**
 * Horizontal scroll view that reports scroll changes and snaps to panels
 */
public class WHTHorizontalScrollViewWithListener extends HorizontalScrollView {

    public WHTHorizontalScrollViewWithListener(Context context) {
        super(context);
        this.readPanelMargin();
    }

    public WHTHorizontalScrollViewWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readPanelMargin();
    }

    public WHTHorizontalScrollViewWithListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readPanelMargin();
    }

    public interface ScrollListener {
        void onScrolled(int x, int y, int oldx, int oldy);
    }

    private ScrollListener scrollListener;
    private boolean scrollEnabled = true;
    /**
     * currentScrollX is the latest position. settledScrollX is the position saved at the last
     * settle check. settling marks a pending check, and snapPending marks a snap in progress.
     */
    private int currentScrollX = 0;
    private int settledScrollX = 0;
    private boolean settling = false;
    /**
     * Pixel size of the panel side margin. snapToPanel subtracts it twice from each snap target.
     */
    private int panelMargin = 0;
    private int snapTargetX = 0;
    private boolean snapPending = false;

    private int pendingScrollX = 0;
    private Runnable scrollToTarget = new Runnable() {
        @Override
        public void run() {
            smoothScrollTo(pendingScrollX, 0);
        }
    };

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // While a snap runs, scrollEnabled is false. Scroll changes are then ignored entirely: the
        // base callback is skipped, the position is not tracked and the listener is not called.
        if (scrollEnabled) {
            super.onScrollChanged(x, y, oldx, oldy);

            this.currentScrollX = x;

            // a large jump away from the start resets the position to 0
            if (oldx == 0 && x >= 400) {
                // Any step that goes from 0 straight to 400 px or more is sent back to 0. That
                // step neither reaches the listener nor starts a settle.
                scrollTo(0, 0);
            } else {
                if (scrollListener != null) {
                    scrollListener.onScrolled(x, y, oldx, oldy);
                }

                if (!settling) {
                    this.scheduleSettle();
                }
            }
        }
    }

    private void readPanelMargin() {
        this.panelMargin = this.getResources().getDimensionPixelSize(R.dimen.carousel_margin_left_right_panels);
    }

    private void scheduleSettle() {
        settledScrollX = this.currentScrollX;
        settling = true;
        // Each call saves the current position and re-checks it after 300 ms. Another scroll
        // during the wait makes the check reschedule itself.
        this.postDelayed(this.settleRunnable, 300);
    }

    private Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if (settledScrollX != currentScrollX) {
                scheduleSettle();
            } else {

                // The first still check starts a snap. The check after the snap's own scroll ends
                // resets the state and moves tracking to the snap target.
                if (!snapPending) {
                    snapToPanel();
                } else {
                    settling = false;
                    snapPending = false;
                    scrollEnabled = true;
                    currentScrollX = snapTargetX;
                    settledScrollX = currentScrollX;
                }
            }
        }
    };

    private void snapToPanel() {
        settling = false;
        settledScrollX = currentScrollX;

        if (!snapPending) {
            snapPending = true;
            scrollEnabled = false;

            // The snap assumes a single child container. Its width is shared equally among its
            // non-GONE children, so hidden panels do not widen the page count.
            ViewGroup lv = (ViewGroup) this.getChildAt(0);
            int count = lv.getChildCount();
            int actualCount = count;

            for (int i=0; i<count; i++) {
                View child = lv.getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    actualCount--;
                }
            }

            int widthPerPage = lv.getWidth() / actualCount;
            int diff = this.settledScrollX;
            // Example: a width of 1200 with 4 visible panels gives 300 per page. A settled
            // position of 420 is 1.4 pages, which rounds to 1, giving a target of 300. Minus twice
            // a 16 px margin, the final target is 268.
            diff = (int) ((Math.round(diff / (double) widthPerPage)) * widthPerPage);
            this.snapTargetX = diff < 0 ? 0 : diff;
            this.snapTargetX -= (this.panelMargin * 2);

            this.smoothScrollTo(this.snapTargetX, 0);
            // The settle loop is started again so the smooth scroll is watched until it stops.
            // Only then is scrollEnabled turned back on.
            this.scheduleSettle();
        }
    }

    public void setHorizontalScrollViewListener(ScrollListener listener) {
        this.scrollListener = listener;
    }
}
