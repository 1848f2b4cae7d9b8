/*
 * Shows a short toast from a string resource on any thread by posting it to a handler on the main
 * looper, using the application context from UtilsContentProvider.
 */
package com.fenvabex.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具, 可在任意线程调用.
 */
public final class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(final int resId) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UtilsContentProvider.context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
