/*
 * Four ad platforms; the name API also appears in ImplementWayEnum.
 */
package com.fenvabex.fm.ads.enums;

/**
 * 广告平台
 */
public enum PlatformEnum {
    API,
    ADMOB,
    CHARTBOOST,
    APPLOVIN
}
