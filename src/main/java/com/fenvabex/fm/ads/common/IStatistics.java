/*
 * Records one ad event for an app id at a given ad position.
 */
package com.fenvabex.fm.ads.common;

import com.fenvabex.fm.ads.enums.EventEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;

public interface IStatistics {

    void startStatistics(EventEnum event, String appId, PositionEnum position);
}
