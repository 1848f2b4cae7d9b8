package com.fenvabex.utils.permission;

import android.content.Context;

import java.util.List;

/**
 * 请求权限之前向用户解释原因
 **/
public interface Rationale {

    /**
     * @param permissions 需要解释的权限
     * @param executor    用户选择后调用{@link RequestExecutor#execute()}或{@link RequestExecutor#cancel()}
     */
    void showRationale(Context context, List<String> permissions, RequestExecutor executor);
}
