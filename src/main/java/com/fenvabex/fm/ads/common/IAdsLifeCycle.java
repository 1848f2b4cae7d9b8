/*
 * Six hooks named after the Activity lifecycle callbacks, onCreate through onDestroy.
 */
package com.fenvabex.fm.ads.common;

/**
 * 广告跟随宿主 Activity 的生命周期
 */
public interface IAdsLifeCycle {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
