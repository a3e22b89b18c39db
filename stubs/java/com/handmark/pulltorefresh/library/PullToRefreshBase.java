// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library): PullToRefreshBase,
// a vertical layout holding a status line and the wrapped (refreshable) view. Pulling down
// while the wrapped view is scrolled to its top, and letting go once the pull is long enough,
// shows "Refreshing..." and calls the OnRefreshListener; onRefreshComplete hides the status
// line again. No pull indicator is drawn.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_DISTANCE_DP = 64;

    private final TextView statusView;
    private final T refreshableView;
    private final int touchSlop;
    private final float pullDistance;

    private OnRefreshListener<T> onRefreshListener;
    private CharSequence lastUpdatedLabel;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;

        statusView = new TextView(context);
        statusView.setVisibility(GONE);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes the wrapped view; called once, from the constructor. The layout's attributes go to the
     * wrapped view too (e.g. a grid's column count); its id is then replaced by android.R.id.list.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its top, so a pull down means "refresh". */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** The stand-in draws no indicator, so there is nothing to show or hide. */
    public void setShowIndicator(boolean showIndicator) {
    }

    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
        if (statusView.getVisibility() == VISIBLE) {
            showStatus(refreshing ? "Refreshing..." : "Release to refresh");
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        statusView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackPull(event);
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackPull(event);
        float distance = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep receiving this gesture when the wrapped view does not take it.
                return !refreshing && isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    showStatus(distance >= pullDistance ? "Release to refresh" : "Pull to refresh");
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling && distance >= pullDistance) {
                    startRefreshing();
                } else if (!refreshing) {
                    statusView.setVisibility(GONE);
                }
                pulling = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    statusView.setVisibility(GONE);
                }
                pulling = false;
                return true;
            default:
                return true;
        }
    }

    /** Notes where a gesture starts and whether it has become a pull down from the top. */
    private void trackPull(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling && !refreshing
                && isReadyForPullStart() && event.getY() - downY > touchSlop) {
            pulling = true;
        }
    }

    private void startRefreshing() {
        refreshing = true;
        showStatus("Refreshing...");
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void showStatus(String state) {
        statusView.setText(lastUpdatedLabel == null ? state : state + "\n" + lastUpdatedLabel);
        statusView.setVisibility(VISIBLE);
    }

    /** True when a list or grid is empty or shows its first item at its top edge. */
    static boolean isAtTop(AbsListView view) {
        if (view.getCount() == 0 || view.getChildCount() == 0) {
            return true;
        }
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }
}
