/*
 * Hosts web content by inflating activity_web. It reports an "appear" analytics event on every
 * resume and forwards start and stop to an ActivityTracker, which is created in onCreate.
 */
package com.valteno.android.whitelabel.fragments.web;

import android.content.Intent;
import android.os.Bundle;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.common.activity.WDTBaseFragmentActivity;
import com.valteno.android.common.application.ActivityTracker;

import unnamed.AnalyticsManager;

/**
 * Activity used to show web content
 */
public class WHTWebActivity extends WDTBaseFragmentActivity {

    private ActivityTracker lifecycleHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        // Created before onStart runs, because onStart and onStop call this helper on every
        // visible cycle.
        lifecycleHelper = new ActivityTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires on each resume, including a return from another activity, not only on first
        // creation.
        AnalyticsManager.getInstance().track("appear");
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleHelper.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleHelper.activityStopped(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
