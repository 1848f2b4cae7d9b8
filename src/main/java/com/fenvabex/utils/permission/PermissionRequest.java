/*
 * Runs one runtime permission request. start finds which of the deduplicated permissions are still
 * missing, may show a rationale for those the system suggests explaining, and then asks through
 * PermissionActivity. Every path ends in dispatch, which checks again and calls either the granted
 * action with all permissions or the denied action with those still missing.
 */
package com.fenvabex.utils.permission;

import android.text.TextUtils;

import com.fenvabex.utils.permission.checker.PermissionChecker;
import com.fenvabex.utils.permission.checker.StandardChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限请求：只请求尚未授予的权限，最后只回调一次（全部授予或被拒绝的列表）
 **/
public class PermissionRequest implements RequestExecutor, PermissionActivity.RequestListener {

    private static final PermissionChecker PERMISSION_CHECKER = new StandardChecker();

    private final Source mSource;
    private final List<String> mPermissions = new ArrayList<>();
    private Rationale mRationale;
    private Action<List<String>> mGranted;
    private Action<List<String>> mDenied;
    private List<String> mDeniedPermissions;

    PermissionRequest(Source source, String... permissions) {
        this.mSource = source;
        for (String permission : permissions) {
            // Empty names are dropped and duplicates kept once, so a request for CAMERA, CAMERA
            // and an empty string asks only for CAMERA.
            if (!TextUtils.isEmpty(permission) && !mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
    }

    public PermissionRequest rationale(Rationale rationale) {
        this.mRationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.mGranted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.mDenied = denied;
        return this;
    }

    public void start() {
        mDeniedPermissions = getDeniedPermissions();
        // Nothing is missing, so the granted action runs at once without any dialog or activity.
        if (mDeniedPermissions.isEmpty()) {
            dispatch();
            return;
        }
        List<String> rationaleList = new ArrayList<>();
        for (String permission : mDeniedPermissions) {
            if (mSource.isShowRationalePermission(permission)) {
                rationaleList.add(permission);
            }
        }
        // Without a rationale object, or when no missing permission needs explaining, the system
        // dialog is requested directly.
        if (mRationale != null && !rationaleList.isEmpty()) {
            mRationale.showRationale(mSource.getContext(), rationaleList, this);
        } else {
            execute();
        }
    }

    @Override
    public void execute() {
        // Only the permissions missing at start are requested; this object is the listener for the
        // result.
        PermissionActivity.requestPermission(mSource.getContext(), mDeniedPermissions.toArray(new String[0]), this);
    }

    @Override
    public void cancel() {
        // Cancelling the rationale still reports a result, with the missing permissions as denied.
        dispatch();
    }

    @Override
    public void onRequestCallback() {
        dispatch();
    }

    private void dispatch() {
        List<String> deniedList = getDeniedPermissions();
        if (deniedList.isEmpty()) {
            if (mGranted != null) {
                mGranted.onAction(mPermissions);
            }
        } else if (mDenied != null) {
            mDenied.onAction(deniedList);
        }
    }

    private List<String> getDeniedPermissions() {
        List<String> deniedList = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!PERMISSION_CHECKER.hasPermission(mSource.getContext(), permission)) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }
}
