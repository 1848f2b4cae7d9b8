/*
 * Splash-ad base screen: on creation it sets orientation, inflates the splash layout and takes ad
 * parameters from AdManager, or the subclass default. A canJump flag gates navigation between
 * next() and the pause/resume callbacks.
 */
package com.fenvabex.fm.ads;

import android.view.KeyEvent;

import com.fenvabex.fm.R;
import com.fenvabex.fm.ads.mg.AdManager;
import com.fenvabex.fm.ads.mg.AdParamInfo;
import com.fenvabex.fm.app.BaseActivity;
import com.fenvabex.fm.utils.IntentUtils;

/**
 * 使用广告的SPLASH类的ACTIVITY需要继承的基类
 */
public abstract class BaseSplashAdActivity extends BaseActivity {
    protected static final String API = "API";
    protected static final String NATIVE = "NATIVE";
    protected static final String SDK = "SDK";

    protected AdParamInfo adManager;
    private boolean canJump;

    public void setContentView() {
        setContentView(R.layout.activity_splash_ad);
    }

    /**
     * The first call only arms canJump; the second opens the next screen, e.g. onResume arms it
     * and a later call jumps.
     */
    protected void next() {
        if (canJump) {
            IntentUtils.getsInstance().jumpSplashNextAct(this);
        } else {
            canJump = true;
        }
    }

    protected abstract void configScreenOrientation();



    protected abstract AdParamInfo buildDefaultParam();




    @Override
    protected void onCreate() {
        configScreenOrientation();
        setContentView();
        adManager = AdManager.getAdParams();
        // With no parameters from AdManager, the subclass default is used.
        if (adManager == null) {
            adManager = buildDefaultParam();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        next();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A call made while hidden then only re-arms the gate, and the next onResume jumps.
        canJump = false;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed, so they cannot leave the splash.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }




}
