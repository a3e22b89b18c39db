/*
 * Shows the splash layout without a title bar and fades its launch image over 2000 ms. When the
 * fade finishes, it closes itself and opens the main activity.
 */
package com.valteno.android.whitelabel.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.whitelabel.WHTMainActivity;

import unnamed.UiUtils;

public class WHTSplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        ImageView splashView = (ImageView) findViewById(R.id.splashView);

        UiUtils.fadeOutLaunchImage(this, splashView, 2000L, new UiUtils.AnimationCallback() {
            @Override
            public void onFinished() {

                // Finishing before starting the main activity keeps the splash out of the back
                // stack, so pressing back never returns to it.
                WHTSplashActivity.this.finish();

                Intent intent = new Intent(WHTSplashActivity.this, WHTMainActivity.class);

                WHTSplashActivity.this.startActivity(intent);
            }
        });
    }

}
