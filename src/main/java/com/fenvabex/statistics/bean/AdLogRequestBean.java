/*
 * Holds the fields of an ad statistics request on top of the shared request fields inherited from
 * the base bean. AdEventStatistics fills one instance per event, or one per promoted app for inner
 * ads, and passes it to StatisticsService.
 */
package com.fenvabex.statistics.bean;

import com.fenvabex.network.bean.BaseRequestBean;

/**
 * JavaBean 内对应 http 请求参数
 */

public class AdLogRequestBean extends BaseRequestBean {

    private String udid;
    /**
     * Set only for more-game events whose promotion form is not NONE, as the form value, an
     * underscore and the index, e.g. banner_2.
     */
    private String v1;
    private String actionType;
    /**
     * All picture ids of an inner event joined with "++", e.g. p1++p2; stays null when no ids are
     * given.
     */
    private String pictureId;
    /**
     * One of inner, outer or moregame, as set by AdEventStatistics.
     */
    private String adSource;
    private String adShowType;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getAdShowType() {
        return adShowType;
    }

    public void setAdShowType(String adShowType) {
        this.adShowType = adShowType;
    }

    @Override
    public String toString() {
        // Returns exactly what the parent's toString returns; nothing is added from this class.
        return super.toString();
    }
}
