package com.fenvabex.utils.permission;

/**
 * 权限请求的结果回调
 **/
public interface Action<T> {

    /**
     * @param data 结果数据：运行时权限为权限列表，安装权限为安装包文件
     */
    void onAction(T data);
}
