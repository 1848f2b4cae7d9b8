package com.fenvabex.utils.permission.checker;

import android.content.Context;

/**
 * 权限检查
 **/
public interface PermissionChecker {

    /**
     * @return 所有权限都已授予时返回true
     */
    boolean hasPermission(Context context, String... permissions);
}
