/*
 * Request parameters for an API ad, extending the base request with the slot type.
 */
package com.fenvabex.fm.ads.api;

import android.app.Activity;

import com.fenvabex.network.bean.BaseRequestBean;
import com.fenvabex.utils.MetaDataUtils;

import java.util.Locale;

/**
 * API 广告请求参数：请求的应用、渠道、语言与广告类型（ban / splash / inter）
 */
public class APIRequest extends BaseRequestBean {

    private String type;

    /**
     * Overwrites all four values on every call, so one instance can be refilled for another
     * activity or type.
     */
    void update(Activity activity, String type) {
        setAppId(activity.getPackageName());
        setChannel(MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
        setLanguage(Locale.getDefault().getLanguage());
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
