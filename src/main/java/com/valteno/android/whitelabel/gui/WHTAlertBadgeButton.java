/*
 * A badge button that stacks an image over a count label in a RelativeLayout. It offers two ways
 * to fill the badge. updateMediaAlerts reads counts from AlertsLoader feeds. updateFromLocation
 * adds alert counts from a location's feeds, gated by feature flags. Each path then sets the label
 * text and visibility. Subclasses choose the badge image through showDefaultBadge and
 * setBadgeForLevel.
 */
package com.valteno.android.whitelabel.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteno.android.common.feeds.datamodel.locationalert.WDTAlert;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.whitelabel.fragments.media.MediaFeedProvider;

import unnamed.AlertsLoader;
import unnamed.BaseFeedLoader;
import unnamed.FeatureManager;
import unnamed.LightningFeed;
import unnamed.LocationAlertFeed;
import unnamed.LocationAlerts;

public abstract class WHTAlertBadgeButton extends RelativeLayout {

    protected ImageView imageView;
    protected TextView countText;

    public WHTAlertBadgeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public WHTAlertBadgeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WHTAlertBadgeButton(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The image fills the whole button. The count label sits in the top-right corner with
        // margins of 8 px top and 12 px right, since setMargins takes pixels.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.imageView = new ImageView(this.getContext());
        this.imageView.setLayoutParams(layoutParams);
        this.imageView.setBackgroundResource(0);
        this.imageView.setBackgroundColor(Color.TRANSPARENT);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 8, 12, 0);
        this.countText = new TextView(this.getContext());
        this.countText.setLayoutParams(layoutParams);
        this.countText.setTextColor(Color.WHITE);
        this.countText.setTextSize(14.0f);
        this.countText.setGravity(Gravity.RIGHT);

        this.addView(imageView);
        this.addView(countText);
    }

    public void updateMediaAlerts(MediaFeedProvider mediaFeeds) {
        // count is replaced, not summed, for each AlertsLoader. The last loader decides both the
        // label and the visibility. For example, loaders with 3 then 0 items give an empty label
        // and GONE. With no AlertsLoader, count stays 0, the label is left unchanged and the
        // button is hidden.
        int count = 0;
        int size = mediaFeeds.size();

        for (int i=0; i<size; i++) {

            BaseFeedLoader feed = mediaFeeds.get(i);
            if (feed instanceof AlertsLoader) {

                count = feed.getItemCount();
                // Zero shows an empty label instead of "0".
                String message = count > 0 ? Integer.toString(count) : "";
                countText.setText(message);

                this.showDefaultBadge();
            }
        }

        this.setVisibilityForMediaAlerts(count);
    }

    protected void setVisibilityForMediaAlerts(int count) {
        boolean show = count > 0;
        this.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void updateFromLocation(WDTLocation currentLocation) {
        FeatureManager featureManager = FeatureManager.getInstance();

        // The base alert feed is always read. The custom, lightning, heavy-rain and tropical feeds
        // are fetched only when their feature flag is on. currentLocation must be non-null.
        boolean areAlertsEnabled = featureManager.getPolygonAlerts();
        boolean isLightningEnabled = featureManager.getLightning();
        boolean isHeavyRainEnabled = featureManager.getHeavyRain();
        boolean isTropicalThreatEnabled = featureManager.getTropicalThreat();

        LocationAlertFeed alertFeed = currentLocation.getAlertSource();
        LocationAlerts customAlertFeed = areAlertsEnabled ? currentLocation.getCustomAlertsSource() : null;
        LightningFeed lightningFeed = isLightningEnabled ? currentLocation.getLightningSource() : null;
        LocationAlerts heavyRainFeed = isHeavyRainEnabled ? currentLocation.getHeavyRainSource() : null;
        LocationAlerts tropicalFeed = isTropicalThreatEnabled ? currentLocation.getTropicalThreatSource() : null;

        // The badge level comes only from the base alert feed's maximum severity. It stays CLEAR
        // when that feed is null.
        WDTAlert.AlertLevel alertLevel = WDTAlert.AlertLevel.CLEAR;
        int count = 0;
        boolean isLightning = false;

        if (alertFeed != null) {
            alertLevel = alertFeed.getMaxSeverity();
            count += alertFeed.getAlertCount();
        }

        if (customAlertFeed != null) {
            count += customAlertFeed.getAlertCount();
        }

        // Lightning present at the location counts. Lightning adds exactly one,
        // however many strikes there are.
        if (lightningFeed != null && lightningFeed.hasLightning()) {
            isLightning = true;
        }

        if (isLightning) {
            count++;
        }

        if (heavyRainFeed != null) {
            count += heavyRainFeed.getAlertCount();
        }

        if (tropicalFeed != null) {
            count += tropicalFeed.getAlertCount();
        }

        // Example: a base feed with 2 alerts at WATCH, lightning present and 1 heavy-rain alert
        // gives a count of 4. The button is visible, shows the WATCH-with-lightning badge and the
        // label "4".
        this.updateVisibility(count, isLightning);

        this.setBadgeForLevel(alertLevel, isLightning);

        String countStr = count > 0 ? Integer.toString(count) : "";
        countText.setText(countStr);
    }

    protected void updateVisibility(int count, boolean isLightning) {
        // Shown when there is any alert or any lightning. Otherwise the whole button is GONE and
        // takes no layout space.
        boolean show = count > 0 || isLightning;
        this.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected abstract void showDefaultBadge();

    protected abstract void setBadgeForLevel(WDTAlert.AlertLevel level, boolean isLightning);

}
