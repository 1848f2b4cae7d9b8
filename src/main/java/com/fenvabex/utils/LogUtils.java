/*
 * Logging helpers that write under one fixed tag, with variants that accept the caller's own tag.
 */
package com.fenvabex.utils;

import android.util.Log;

/**
 * 日志工具, 统一的日志标签.
 */
public final class LogUtils {

    private static final String TAG = "fenvabex";

    private LogUtils() {
    }

    public static void D(String msg) {
        // String.valueOf makes a null message log as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void I(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void W(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void E(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void ITag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void WTag(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
