/*
 * Static holder for the ad configuration. The volatile field makes a value set on one thread
 * visible to readers on others, and getAdParams returns null until setAdParams is called.
 */
package com.fenvabex.fm.ads.mg;

/**
 * 保存库的调用方交给的广告配置
 */
public final class AdManager {

    private static volatile AdParamInfo sAdParams;

    private AdManager() {
    }

    public static void setAdParams(AdParamInfo adParams) {
        sAdParams = adParams;
    }

    public static AdParamInfo getAdParams() {
        return sAdParams;
    }
}
