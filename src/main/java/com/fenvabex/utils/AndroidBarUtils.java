/*
 * Toggles the hide-navigation, fullscreen and sticky-immersive flags on an activity's decor view,
 * using the same XOR flipping as ActivityUtils.hideNavigationBar, so repeated calls alternate
 * between hidden and shown bars.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;

@Deprecated
public class AndroidBarUtils {
    private static final String TAG = "AndroidBarUtils";

    // 沉浸式隐藏导航栏
    public static void hideNavigationBar(final Activity activity) {

        final int systemUiVisibility = activity.getWindow().getDecorView()
                .getSystemUiVisibility();
        int newUiOptions = systemUiVisibility;

        // Setting the bit again with OR changes nothing only if it was already set; this check
        // only chooses which message is logged.
        boolean isImmersiveModeEnabled = ((systemUiVisibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == systemUiVisibility);
        if (isImmersiveModeEnabled) {
            Log.i("", "Turning immersive mode mode off. ");
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
        }

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // ActivityUtils gates the sticky flag on KITKAT, but this version flips it from
        // JELLY_BEAN_MR2 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(newUiOptions);
    }
}
