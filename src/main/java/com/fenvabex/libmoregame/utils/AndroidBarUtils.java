/*
 * Hides the navigation and status bars and turns on sticky immersive mode by adding system UI
 * flags to a view's current visibility, each flag only on an API level that supports it. The
 * Activity overload just passes its window's decor view to the View overload.
 */
package com.fenvabex.libmoregame.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;

public class AndroidBarUtils {
    private static final String TAG = "AndroidBarUtils";

    public static void hideNavigationBar(Activity activity){
        View decorView = activity.getWindow().getDecorView();
        hideNavigationBar(decorView);
    }
    
    @SuppressLint("ObsoleteSdkInt")
    public static void hideNavigationBar(View decorView){
        // Starting from the current flags keeps any flags already set, because the method only ORs
        // new bits in.
        int uiOptions = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int newUiOptions = uiOptions;
            // 判断当前是否已处于沉浸模式
            boolean isImmersiveModeEnabled =
                    ((newUiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == newUiOptions);
            // OR-ing the sticky flag leaves the value unchanged only when that bit is already set,
            // so this branch only logs; the flags below are added in both cases.
            if (isImmersiveModeEnabled) {
                Log.i(TAG, "Turning immersive mode mode off. ");
            } else {
                Log.i(TAG, "Turning immersive mode mode on.");
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //隐藏导航栏
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //全屏
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOptions);
    }
}
