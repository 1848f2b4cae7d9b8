package com.fenvabex.utils.permission;

/**
 * 解释权限之后，由用户决定继续或取消请求
 **/
public interface RequestExecutor {

    /**
     * 继续请求
     */
    void execute();

    /**
     * 取消请求
     */
    void cancel();
}
