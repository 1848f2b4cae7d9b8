/*
 * Turns ad lifecycle events into statistics reports: each of the four handled events sends one
 * AdEventStatistics event tagged with the app id and the position's str value.
 */
package com.fenvabex.fm.ads.common;

import com.fenvabex.fm.ads.enums.EventEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;
import com.fenvabex.statistics.service.AdEventStatistics;

public class EventStatisticsImp implements IStatistics {

    @Override
    public void startStatistics(EventEnum event, String appId, PositionEnum position) {
        // Any other event reports nothing; for the four handled ones position must be non-null,
        // because its str field is read.
        switch (event) {
            case LOAD://准备资源,第一步
                // LOAD maps to EVENT_GET and LOAD_SUCCESS to EVENT_BUFFER, so a normal ad sends
                // GET, then BUFFER, then SHOW.
                AdEventStatistics.outerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_GET, appId, position.str);
                break;

            case LOAD_SUCCESS://缓存成功
                AdEventStatistics.outerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_BUFFER, appId, position.str);
                break;

            case EXPOSURE://正式显示，展示
                AdEventStatistics.outerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_SHOW, appId, position.str);
                break;

            case CLICK://用户点击广告
                AdEventStatistics.outerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_CLICK, appId, position.str);
                break;
        }
    }
}
