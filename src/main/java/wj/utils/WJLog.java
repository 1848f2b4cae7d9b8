/*
 * Writes debug and error messages to the Android log under the tag WJUtils; String.valueOf turns a
 * null message into the text "null".
 */
package wj.utils;

import android.util.Log;

/**
 * WJUtils 的日志.
 */
public final class WJLog {

    private static final String TAG = "WJUtils";

    private WJLog() {
    }

    public static void LOGD(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void LOGE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
