// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost), which is not served here.
// Interstitials are cached locally per location; a show puts up a plain full-screen ad with a close
// button on the started activity and reports to the delegate. The ad links nowhere, so a tap on it
// is reported as a click whose link can't be recorded.
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> cached = new HashSet<String>();
    private static String appId;
    private static boolean autoCache;
    private static CBLogging.Level loggingLevel;
    private static ChartboostDelegate delegate = new ChartboostDelegate() {
    };
    private static Activity hostActivity;
    private static Dialog showing;

    private Chartboost() {
    }

    /**
     * The signature is ignored and no session with Chartboost's servers is opened; the id only
     * gates caching.
     */
    public static void startWithAppId(Activity activity, String id, String signature) {
        appId = id;
        hostActivity = activity;
        log("started with app id " + id);
    }

    public static void setAutoCacheAds(boolean auto) {
        autoCache = auto;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        loggingLevel = level;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) {
        hostActivity = activity;
    }

    public static void onStart(Activity activity) {
        hostActivity = activity;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
        if (hostActivity == activity) {
            hostActivity = null;
        }
    }

    public static void onDestroy(Activity activity) {
        onStop(activity);
        if (showing != null) {
            showing.dismiss();
        }
    }

    public static boolean onBackPressed() {
        if (showing == null) {
            return false;
        }
        showing.dismiss();
        return true;
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        if (appId == null || cached.contains(location) || !delegate.shouldRequestInterstitial(location)) {
            return;
        }
        // Caching fetches nothing in this stub: it completes on the next main-loop turn and fails
        // only when no activity is started, whereas the SDK downloads the ad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hostActivity == null) {
                    log("no host activity to cache " + location);
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_HOST_ACTIVITY);
                    return;
                }
                cached.add(location);
                log("cached " + location);
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public static void showInterstitial(final String location) {
        if (hostActivity == null) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_HOST_ACTIVITY);
            return;
        }
        if (showing != null || !delegate.shouldDisplayInterstitial(location)) {
            return;
        }
        cached.remove(location);
        final Dialog dialog = new Dialog(hostActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(hostActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        Button close = new Button(hostActivity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.didCloseInterstitial(location);
                dialog.dismiss();
            }
        });
        root.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView ad = new TextView(hostActivity);
        ad.setText("Chartboost ad: " + location);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.didClickInterstitial(location);
                delegate.didFailToRecordClick(null, CBError.CBClickError.URI_INVALID);
            }
        });
        root.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showing = null;
                delegate.didDismissInterstitial(location);
                if (autoCache) {
                    cacheInterstitial(location);
                }
            }
        });
        showing = dialog;
        dialog.show();
        log("showing " + location);
        delegate.didDisplayInterstitial(location);
    }

    private static void log(String message) {
        if (loggingLevel == CBLogging.Level.ALL) {
            Log.d("ChartboostStandIn", message);
        }
    }
}
