/*
 * Reports screen facts such as density, requested orientation and real display metrics, checks
 * whether an intent resolves to an activity, and toggles immersive full-screen flags on an
 * activity's decor view. The density, metrics and intent methods read the static context field of
 * UtilsContentProvider, so that field must be set before their first call. The orientation and bar
 * methods take an Activity from the caller instead. The notch queries return fixed values: false
 * and a Point created with its no-argument constructor.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

public final class ActivityUtils {

    private static final String TAG = "AndroidBarUtils";

    public static boolean hasNotchInScreen() {
        return false;
    }

    public static Point getNotchSize() {
        return new Point();
    }

    public static float getScreenDensityDpi() {
        // densityDpi is an int such as 480, and widening it to float keeps the value exact.
        return UtilsContentProvider.context.getResources().getDisplayMetrics().densityDpi;
    }

    public static float getScreenDensity() {
        // This is the scale factor relative to 160 dpi, for example 3.0 on a 480 dpi screen;
        // ConvertUtils reads the same field for its dp and pixel conversions.
        return UtilsContentProvider.context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenOrientation(Activity activity) {
        int activityOrientation = activity.getRequestedOrientation();
        // Collapses the requested orientation to two answers. The three landscape variants map to
        // SCREEN_ORIENTATION_LANDSCAPE, and any other value, including unspecified or
        // sensor-driven ones, maps to SCREEN_ORIENTATION_PORTRAIT.
        return activityOrientation == SCREEN_ORIENTATION_LANDSCAPE || activityOrientation == SCREEN_ORIENTATION_REVERSE_LANDSCAPE || activityOrientation == SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? SCREEN_ORIENTATION_LANDSCAPE : SCREEN_ORIENTATION_PORTRAIT;
    }

    public static int getScreenAccurateOrientation(Activity activity) {
        // Returns the raw requested value without collapsing it, so callers see values such as
        // reverse or sensor landscape unchanged.
        return activity.getRequestedOrientation();
    }

    public static DisplayMetrics getScreenMetrics() {
        WindowManager wm = (WindowManager) UtilsContentProvider.context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the caller gets a freshly constructed DisplayMetrics that no
        // display has filled in.
        if (wm == null) {
            return new DisplayMetrics();
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            // From API 17, getRealMetrics includes the area taken by system bars, so the reported
            // height can be larger than what getMetrics gives on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealMetrics(metrics);
            } else {
                wm.getDefaultDisplay().getMetrics(metrics);
            }
            return metrics;
        }
    }

    /**
     * 判断指定的意图是可用的
     *
     * @param intent 意图
     * @return true 可用，否则不可用
     */
    public static boolean specifiedActivityAvailable(Intent intent) {
        PackageManager packageManager = UtilsContentProvider.context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        // Any single matching activity counts as available, and the null check covers a query that
        // returns no list.
        return resolveInfos != null && resolveInfos.size() > 0;
    }

    /**
     * 判断指定的意图是可用的
     *
     * @param intent 意图
     * @param flags  标志位
     * @return true 可用，否则不可用
     */
    public static boolean specifiedActivityAvailable(Intent intent, int flags) {
        PackageManager packageManager = UtilsContentProvider.context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, flags);
        return resolveInfos != null && resolveInfos.size() > 0;
    }

    // 沉浸式隐藏导航栏
    public static void hideNavigationBar(final Activity activity) {

        final int systemUiVisibility = activity.getWindow().getDecorView()
                .getSystemUiVisibility();
        int newUiOptions = systemUiVisibility;

        // OR-ing the flag leaves the value unchanged only when the bit is already set, so this
        // tests whether sticky immersive mode is on now; the result only picks the log message.
        boolean isImmersiveModeEnabled = ((systemUiVisibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == systemUiVisibility);
        if (isImmersiveModeEnabled) {
            Log.i("", "Turning immersive mode mode off. ");
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
        }

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // XOR flips each bit rather than setting it, so a second call restores the flags the
            // first call changed: bars hidden by one call reappear on the next.
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The sticky flag is gated on API 19 here and is flipped together with the other two
            // flags, so it toggles in step with them.
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(newUiOptions);
    }
}
