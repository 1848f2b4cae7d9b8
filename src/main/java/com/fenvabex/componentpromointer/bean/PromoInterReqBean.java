/*
 * Request body for the promotional interstitial: the inherited base request fields plus a list of
 * install strings, turned into a JSON string by toJson through JacksonUtils.
 */
package com.fenvabex.componentpromointer.bean;

import com.fenvabex.network.bean.BaseRequestBean;
import com.fenvabex.utils.JacksonUtils;

import java.util.List;

/**
 * 推广插屏请求参数
 */
public class PromoInterReqBean extends BaseRequestBean {

    private List<String> installList;

    public List<String> getInstallList() {
        return installList;
    }

    public void setInstallList(List<String> installList) {
        this.installList = installList;
    }

    public String toJson() {
        return JacksonUtils.beanAsString(this);
    }
}
