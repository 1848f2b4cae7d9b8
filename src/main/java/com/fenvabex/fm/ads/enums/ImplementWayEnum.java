/*
 * Three implementation kinds; the name API also appears in PlatformEnum.
 */
package com.fenvabex.fm.ads.enums;

/**
 * 广告实现方式，与配置中的优先级名称一致
 */
public enum ImplementWayEnum {
    SDK,
    API,
    NATIVE
}
