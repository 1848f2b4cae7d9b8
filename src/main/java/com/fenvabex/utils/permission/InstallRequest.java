/*
 * Asks for permission to install packages from unknown sources, and hands the file to the granted
 * action once that is allowed. start calls back at once when installing is already allowed;
 * otherwise it opens the system setting through PermissionActivity, whose callback checks again.
 * If installing is still not allowed, nothing is called.
 */
package com.fenvabex.utils.permission;

import android.os.Build;

import java.io.File;

/**
 * 安装未知来源应用的权限（Android 8.0+），授权后交回安装包文件
 **/
public class InstallRequest implements PermissionActivity.RequestListener {

    private final Source mSource;
    private File mFile;
    private Action<File> mGranted;

    InstallRequest(Source source) {
        this.mSource = source;
    }

    public InstallRequest file(File file) {
        this.mFile = file;
        return this;
    }

    public InstallRequest onGranted(Action<File> granted) {
        this.mGranted = granted;
        return this;
    }

    public void start() {
        if (canInstall()) {
            onRequestCallback();
        } else {
            PermissionActivity.requestInstall(mSource.getContext(), this);
        }
    }

    @Override
    public void onRequestCallback() {
        if (canInstall() && mGranted != null) {
            mGranted.onAction(mFile);
        }
    }

    private boolean canInstall() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || mSource.getContext().getPackageManager().canRequestPackageInstalls();
    }
}
