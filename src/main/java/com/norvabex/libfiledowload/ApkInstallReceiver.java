/*
 * Deletes a leftover APK from the app's external Downloads directory once a package-added
 * broadcast names a package matching the file. The constructor fixes the directory, and onReceive
 * derives the file name from the intent's package URI.
 */
package com.norvabex.libfiledowload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class ApkInstallReceiver extends BroadcastReceiver {

    File mDownloadDic;

    public ApkInstallReceiver(Context cxt) {
        mDownloadDic = cxt.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Uri data = intent.getData();
        String packName = null;
        if (data != null) {
            // For data "package:com.example.app" this yields "com.example.app", so the file
            // checked is "com.example.app.apk".
            packName = data.getSchemeSpecificPart();
        }
        if (packName == null) {
            return;
        }
        // Any other action carrying a package URI is ignored.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // 安装一个新的应用
            File file = new File(mDownloadDic, packName + ".apk");
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
