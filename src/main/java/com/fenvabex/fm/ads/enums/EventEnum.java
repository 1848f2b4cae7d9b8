/*
 * Events cover loading and its outcome, exposure and its error, click, close and destroy.
 */
package com.fenvabex.fm.ads.enums;

/**
 * 广告事件
 */
public enum EventEnum {
    LOAD,
    LOAD_SUCCESS,
    LOAD_FAILED,
    EXPOSURE,
    EXPOSURE_ERROR,
    CLICK,
    CLOSE,
    DESTROY
}
