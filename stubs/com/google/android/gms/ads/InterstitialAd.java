// Stand-in for Google AdMob (com.google.android.gms.ads.InterstitialAd), which is not served here.
// A load with an ad unit id succeeds; show puts up a plain full-screen ad with a close button.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.internal.StandInAdScreen;

public final class InterstitialAd {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(final AdRequest request) {
        if (loading || loaded) {
            return;
        }
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                // A missing ad unit id is reported through onAdFailedToLoad in this stub, whereas
                // AdMob's InterstitialAd throws IllegalStateException from loadAd.
                if (adUnitId == null || adUnitId.length() == 0) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                Log.i(MobileAds.TAG, "interstitial " + adUnitId + " loaded for " + request);
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) {
            Log.w(MobileAds.TAG, "The interstitial has not loaded.");
            return;
        }
        loaded = false;
        StandInAdScreen.show(context, "Advertisement", new StandInAdScreen.Listener() {
            @Override
            public void onAdTapped() {
                adListener.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                adListener.onAdClosed();
            }
        });
        adListener.onAdOpened();
    }
}
