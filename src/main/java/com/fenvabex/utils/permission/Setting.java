/*
 * Opens the app's system settings page through PermissionActivity, which reports the user's return
 * by calling onRequestCallback on this object. The comeback action runs then, if one was set. The
 * usual order is onComeback, then start.
 */
package com.fenvabex.utils.permission;

/**
 * 打开应用的系统设置页，用户返回时回调
 **/
public class Setting implements PermissionActivity.RequestListener {

    /**
     * 从设置页返回
     **/
    public interface Action {
        void onAction();
    }

    private final Source mSource;
    private Action mComeback;

    Setting(Source source) {
        this.mSource = source;
    }

    public Setting onComeback(Action comeback) {
        this.mComeback = comeback;
        return this;
    }

    public void start() {
        PermissionActivity.startSetting(mSource.getContext(), this);
    }

    @Override
    public void onRequestCallback() {
        // With no comeback action set, the return from settings is ignored.
        if (mComeback != null) {
            mComeback.onAction();
        }
    }
}
