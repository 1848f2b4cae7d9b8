/*
 * Four ad positions; str can differ from the constant name, as INTERSTITIAL gives "inter".
 */
package com.fenvabex.fm.ads.enums;

/**
 * 广告位置，str 为统计使用的位置名
 */
public enum PositionEnum {
    BANNER("banner"),
    SPLASH("splash"),
    INTERSTITIAL("inter"),
    VIDEO("video");

    public final String str;

    PositionEnum(String str) {
        this.str = str;
    }
}
