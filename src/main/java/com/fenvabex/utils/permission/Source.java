/*
 * Abstract origin of a permission request: it supplies the context and whether the system suggests
 * explaining a permission.
 */
package com.fenvabex.utils.permission;

import android.content.Context;

/**
 * 权限请求所在的上下文
 **/
public abstract class Source {

    public abstract Context getContext();

    /**
     * @return 系统是否建议向用户解释该权限（为false且权限被拒绝时，说明用户选择了“不再询问”）
     */
    public abstract boolean isShowRationalePermission(String permission);
}
