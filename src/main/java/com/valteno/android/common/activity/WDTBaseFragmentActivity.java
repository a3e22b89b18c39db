/*
 * Does the same delegation for AppCompatActivity subclasses. Each lifecycle callback and each
 * activity result goes on to one ActivityLifecycleHandler once super has run.
 */
package com.valteno.android.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's AppCompat activities. Its ActivityLifecycleHandler hears every lifecycle
 * step, which runs analytics, ads, the Play-services check and the licence check.
 */
public class WDTBaseFragmentActivity extends AppCompatActivity {
    /**
     * Null until onCreate, and the later callbacks assume it has been set.
     */
    private ActivityLifecycleHandler lifecycleHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made per activity instance, so a recreated activity gets a fresh handler, which is again
        // given the launching Intent.
        lifecycleHandler = new ActivityLifecycleHandler(this);
        lifecycleHandler.onCreate(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleHandler.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHandler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHandler.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleHandler.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleHandler.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the handler only after AppCompatActivity has done its own handling of
        // them.
        super.onActivityResult(requestCode, resultCode, data);
        lifecycleHandler.onActivityResult(requestCode, resultCode, data);
    }
}
