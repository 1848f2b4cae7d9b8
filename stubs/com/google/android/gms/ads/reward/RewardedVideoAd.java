// Stand-in for Google AdMob (com.google.android.gms.ads.reward.RewardedVideoAd), which is not served here.
// A load with an ad unit id succeeds; show puts up a plain full-screen ad with a close button;
// closing it ends the "video" and rewards the user.
package com.google.android.gms.ads.reward;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.StandInAdScreen;

public class RewardedVideoAd {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private Dialog screen;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, final AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.length() == 0) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                Log.i("MobileAdsStandIn", "rewarded video " + adUnitId + " loaded for " + request);
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        screen = StandInAdScreen.show(context, "Rewarded video", new StandInAdScreen.Listener() {
            @Override
            public void onAdTapped() {
                listener.onRewardedVideoAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                screen = null;
                if (listener == null) {
                    return;
                }
                listener.onRewardedVideoCompleted();
                // The reward carries no type or amount, unlike AdMob's RewardItem, which reports
                // both.
                listener.onRewarded(new RewardItem() {
                });
                listener.onRewardedVideoAdClosed();
            }
        });
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
    }

    // the stand-in's screen has no playback to pause or resume
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
        handler.removeCallbacksAndMessages(null);
        if (screen != null) {
            screen.dismiss();
        }
    }
}
