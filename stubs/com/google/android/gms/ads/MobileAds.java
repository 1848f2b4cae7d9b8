// Stand-in for Google AdMob (com.google.android.gms.ads.MobileAds), which is not served here.
// Ads are served locally: every load with an ad unit id succeeds, shows are plain full-screen screens.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    static final String TAG = "MobileAdsStandIn";

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        if (applicationId == null || applicationId.length() == 0) {
            Log.e(TAG, "Missing application ID (meta-data com.google.android.gms.ads.APPLICATION_ID).");
        } else {
            Log.i(TAG, "initialized for " + applicationId);
        }
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
