package com.fenvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕工具.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * @return {@link ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE} when the screen is wider than high,
     * else {@link ActivityInfo#SCREEN_ORIENTATION_PORTRAIT}.
     */
    public static int getActivityScreenOrientation(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels > metrics.heightPixels
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * @return the real size of the activity's screen in pixels.
     */
    public static Point getScreenMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
