/*
 * Cocos2d-x activity that keeps the navigation bar hidden in sticky immersive mode and letterboxes
 * the game on elongated screens. hideNavigation is re-applied on create, on resume and on each
 * focus change. When init detects a long-to-short ratio of at least 1.8, it shrinks the GL surface
 * to a 1.77 aspect ratio, centres it and colours the surrounding frame.
 */
package com.fenvabex;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CocosDelegateActivity extends Cocos2dxActivity {

    private static final String TAG = CocosDelegateActivity.class.getSimpleName();
    /**
     * The long side of the game area is RATIO times its short side, as applied in convert.
     */
    private static final float RATIO = 1.77f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideNavigation();
    }

    @Override
    public void init() {
        super.init();

        if(isAllScreenDevice()) {
            Log.d(TAG, "is all screen device.");
            Point point = convert(getScreenMetrics());
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(point.x, point.y);
            param.gravity = Gravity.CENTER;
            getGLSurfaceView().setLayoutParams(param);
            // The first child of the frame layout is hidden here, leaving the centred surface over
            // the frame background.
            mFrameLayout.getChildAt(0).setVisibility(View.GONE);
            // getIdentifier returns 0 when no color resource with this name exists, and that case
            // only logs a warning.
            int colorId = getResources().getIdentifier("game_frame_background", "color", getPackageName());
            if(colorId != 0) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mFrameLayout.setBackgroundColor(getResources().getColor(colorId, getTheme()));
                }else {
                    mFrameLayout.setBackgroundColor(getResources().getColor(colorId));
                }
            }else {
                Log.w(TAG, "frame background color is no define.");
            }
        }else {
            Log.d(TAG, "is not all screen device.");
        }
    }


    /**
     * On API 17 and above, getRealMetrics reports the full display including system bars; older
     * versions fall back to getMetrics.
     */
    public Point getScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        }else {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        return new Point(width, height);
    }

    /**
     * convert mutates and returns the same Point. Only the long side is reduced to RATIO times the
     * short side. For example, 2340x1080 gives x = (int)(1080 * 1.77) = 1911, so the result is
     * 1911x1080.
     */
    public Point convert(Point src) {
        if(src.x > src.y) {
            src.x = (int) (src.y * RATIO);
        }else {
            src.y = (int) (src.x * RATIO);
        }

        return src;
    }

    /**
     * isAllScreenDevice uses getMetrics rather than real metrics and compares the longer side to
     * the shorter, so orientation does not matter. For example, 1080x2160 gives 2.0 (true), while
     * 1080x1920 gives about 1.78 (false). A null WindowManager yields false.
     */
    private boolean isAllScreenDevice() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if(windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            float width = displayMetrics.widthPixels;
            float height = displayMetrics.heightPixels;
            float ratio;
            if(width > height) {
                ratio = width / height;
            }else {
                ratio = height / width;
            }
            Log.d("utils","ratio is " + ratio);
            return ratio >= 1.8f;
        }else {
            return false;
        }
    }

    private void hideNavigation() {
        View decorView = getWindow().getDecorView();
        // Below KitKat no flags are set, so the navigation bar stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
