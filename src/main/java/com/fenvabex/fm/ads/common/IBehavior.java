/*
 * Operations shared by an ad source: load, show (reporting success) and close, state queries, a
 * parameter string, a size string, and its position, platform and implementation way.
 */
package com.fenvabex.fm.ads.common;

import com.fenvabex.fm.ads.enums.ImplementWayEnum;
import com.fenvabex.fm.ads.enums.PlatformEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;

/**
 * 广告行为
 */
public interface IBehavior {

    void load();

    boolean show();

    void close();

    boolean isAdLoaded();

    boolean isAdShown();

    void param(String param);

    String getAdWH();

    PositionEnum position();

    PlatformEnum platform();

    ImplementWayEnum origin();
}
