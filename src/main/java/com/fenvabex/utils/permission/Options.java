/*
 * Entry point that hands the same request source to either a runtime-permission option or an
 * install-permission request.
 */
package com.fenvabex.utils.permission;

/**
 * 权限请求的配置入口
 **/
public class Options {

    private final Source mSource;

    Options(Source source) {
        this.mSource = source;
    }

    /**
     * 运行时权限
     */
    public RuntimeOption runtime() {
        return new RuntimeOption(mSource);
    }

    /**
     * 安装未知来源应用的权限
     */
    public InstallRequest install() {
        return new InstallRequest(mSource);
    }
}
