/*
 * Reports whether the device has an active network that is connected, using the application
 * context from UtilsContentProvider; a missing connectivity service or no active network gives
 * false.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isInternetConnected() {
        ConnectivityManager manager = (ConnectivityManager) UtilsContentProvider.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
