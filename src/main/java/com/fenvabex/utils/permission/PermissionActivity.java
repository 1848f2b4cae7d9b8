/*
 * Hosts a permission request in its own activity. A static entry point stores the caller's
 * listener and starts this activity with the request type in the intent. onCreate then either asks
 * for runtime permissions or opens the unknown-sources or app-details settings screen. Whichever
 * result comes back finishes the activity and calls the listener once. The listener is held in a
 * static field, so only one request is tracked at a time, and a new start replaces the previous
 * listener.
 */
package com.fenvabex.utils.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * 透明的宿主Activity：代为请求权限或打开设置页，并接收结果
 **/
public final class PermissionActivity extends Activity {

    interface RequestListener {
        void onRequestCallback();
    }

    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";
    private static final int TYPE_RUNTIME = 1;
    private static final int TYPE_INSTALL = 2;
    private static final int TYPE_SETTING = 3;
    private static final int REQUEST_CODE = 0x3E8;

    private static RequestListener sRequestListener;

    static void requestPermission(Context context, String[] permissions, RequestListener listener) {
        start(context, TYPE_RUNTIME, permissions, listener);
    }

    static void requestInstall(Context context, RequestListener listener) {
        start(context, TYPE_INSTALL, null, listener);
    }

    static void startSetting(Context context, RequestListener listener) {
        start(context, TYPE_SETTING, null, listener);
    }

    private static void start(Context context, int type, String[] permissions, RequestListener listener) {
        sRequestListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        // Android requires a new task flag to start an activity from a non-activity context;
        // started from an activity, the host joins that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // 重建后等待原请求的结果
            return;
        }
        Uri packageUri = Uri.fromParts("package", getPackageName(), null);
        // An unknown or missing type, read as 0, goes straight to the callback so the caller is
        // not left waiting.
        switch (getIntent().getIntExtra(KEY_TYPE, 0)) {
            case TYPE_RUNTIME:
                requestPermissions(getIntent().getStringArrayExtra(KEY_PERMISSIONS), REQUEST_CODE);
                break;
            case TYPE_INSTALL:
                startForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri));
                break;
            case TYPE_SETTING:
                startForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
                break;
            default:
                callbackAndFinish();
                break;
        }
    }

    private void startForResult(Intent intent) {
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            callbackAndFinish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        callbackAndFinish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackAndFinish();
    }

    private void callbackAndFinish() {
        // The listener is cleared before the activity finishes and the listener runs, so a later
        // second result cannot call it twice.
        RequestListener listener = sRequestListener;
        sRequestListener = null;
        finish();
        if (listener != null) {
            listener.onRequestCallback();
        }
    }
}
