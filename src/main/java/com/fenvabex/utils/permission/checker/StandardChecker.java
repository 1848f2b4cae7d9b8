/*
 * Treats a permission as held only when the platform grants it and, where the permission maps to
 * an app operation, that operation is allowed, or allowed in the foreground, for this app.
 */
package com.fenvabex.utils.permission.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

/**
 * 标准检查：权限已授予，且对应的AppOps（部分厂商系统会单独关闭）也允许
 **/
public final class StandardChecker implements PermissionChecker {

    public StandardChecker() {
    }

    @Override
    public boolean hasPermission(Context context, String... permissions) {
        // Before Android 6.0, permissions come with installation, so all of them count as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        AppOpsManager opsManager = null;
        for (String permission : permissions) {
            if (TextUtils.isEmpty(permission)) {
                continue;
            }
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            // Permissions with no matching operation pass on the grant check alone.
            String op = AppOpsManager.permissionToOp(permission);
            if (TextUtils.isEmpty(op)) {
                continue;
            }
            // The service is looked up lazily, at most once per call.
            if (opsManager == null) {
                opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            }
            int mode = opsManager.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
            if (mode != AppOpsManager.MODE_ALLOWED && mode != AppOpsManager.MODE_FOREGROUND) {
                return false;
            }
        }
        return true;
    }
}
