/*
 * Holds the request source and creates from it either a runtime permission request for given names
 * or a settings-page opener.
 */
package com.fenvabex.utils.permission;

/**
 * 运行时权限的配置
 **/
public class RuntimeOption {

    private final Source mSource;

    RuntimeOption(Source source) {
        this.mSource = source;
    }

    /**
     * 请求一个或多个权限
     */
    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(mSource, permissions);
    }

    /**
     * 打开应用的系统设置页
     */
    public Setting setting() {
        return new Setting(mSource);
    }
}
