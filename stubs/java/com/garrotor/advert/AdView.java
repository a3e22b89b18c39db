// Stand-in for the public classes of the banner ad SDK (com.garrotor.advert): AdView. It shows
// nothing and sends nothing: an ad request is not sent anywhere and the view stays empty.
package com.garrotor.advert;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdKeyword(String keyword) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void requestAd(AdRequest request) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
