/*
 * Template base for activities: the framework onCreate(Bundle) does the platform setup, then hands
 * off to the subclass's no-argument onCreate.
 */
package com.fenvabex.fm.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * 库内 Activity 的基类，子类在无参的 onCreate() 中初始化
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the subclass can already set its content view and use the
        // window.
        onCreate();
    }

    protected abstract void onCreate();
}
