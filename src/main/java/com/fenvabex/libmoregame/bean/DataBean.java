/*
 * Groups a boolean flag, an int interval and two lists of AppInfoBean entries, with plain getters
 * and setters and no checks.
 */
package com.fenvabex.libmoregame.bean;

import java.util.List;

public class DataBean {


    /**
     * Defaults to 0 until set, and is stored as given with no range check.
     */
    private int bannerRolliInterval;
    private boolean ifMoreGameOpen;
    /**
     * Both lists are null until set and are stored and returned by reference, so changes made
     * through a getter's result show in this bean.
     */
    private List<AppInfoBean> appTableData;
    private List<AppInfoBean> appBannerData;

    public boolean isIfMoreGameOpen() {
        return ifMoreGameOpen;
    }

    public void setIfMoreGameOpen(boolean ifMoreGameOpen) {
        this.ifMoreGameOpen = ifMoreGameOpen;
    }

    public int getBannerRolliInterval() {
        return bannerRolliInterval;
    }

    public void setBannerRolliInterval(int bannerRolliInterval) {
        this.bannerRolliInterval = bannerRolliInterval;
    }

    public List<AppInfoBean> getAppTableData() {
        return appTableData;
    }

    public void setAppTableData(List<AppInfoBean> appTableData) {
        this.appTableData = appTableData;
    }

    public List<AppInfoBean> getAppBannerData() {
        return appBannerData;
    }

    public void setAppBannerData(List<AppInfoBean> appBannerData) {
        this.appBannerData = appBannerData;
    }

}
