// Stand-in for the AppLovin SDK (com.applovin.sdk.AppLovinSdk), which is not served here.
// AppLovin only mediates AdMob's ads; the stand-in records that it was initialized.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private static boolean initialized;

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        if (!initialized) {
            initialized = true;
            Log.i("AppLovinStandIn", "initialized for " + context.getPackageName());
        }
    }
}
