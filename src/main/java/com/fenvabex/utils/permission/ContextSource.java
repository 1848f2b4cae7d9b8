/*
 * Uses a plain Context as the origin of permission requests, and answers the rationale question
 * only when an Activity can be found behind it.
 */
package com.fenvabex.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

/**
 * 以{@link Context}作为权限请求的来源
 **/
public class ContextSource extends Source {

    private final Context mContext;

    public ContextSource(Context context) {
        this.mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public boolean isShowRationalePermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Context context = mContext;
        // Unwraps wrapper contexts until an Activity appears; an application or service context
        // ends the loop and yields false.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context).shouldShowRequestPermissionRationale(permission);
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }
}
