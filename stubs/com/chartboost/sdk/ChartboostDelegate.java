// Stand-in for Chartboost (com.chartboost.sdk.ChartboostDelegate), which is not served here.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Only interstitial and click callbacks here; Chartboost's delegate also declares rewarded-video
 * callbacks.
 */
public abstract class ChartboostDelegate {
    public boolean shouldRequestInterstitial(String location) {
        return true;
    }

    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didFailToRecordClick(String uri, CBError.CBClickError error) {
    }
}
