/*
 * Carries the fields of a user behaviour log request on top of the inherited base request fields,
 * through plain getters and setters.
 */
package com.fenvabex.statistics.bean;

import com.fenvabex.network.bean.BaseRequestBean;

/**
 * JavaBean 内对应 http 请求参数
 */

public class UserLogRequestBean extends BaseRequestBean {
    private String udid;
    private String actionType;
    /**
     * Primitive int, so it reads 0 until set, while the String fields stay null.
     */
    private int sessionFlag;
    private String deviceModel;

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public int getSessionFlag() {
        return sessionFlag;
    }

    public void setSessionFlag(int sessionFlag) {
        this.sessionFlag = sessionFlag;
    }
}
