/*
 * Holds the statistics server host and the relative paths of the game and ad log endpoints, which
 * are appended to that host.
 */
package com.fenvabex.statistics.cons;

/**
 * 存放统计专用的URL
 */

public final class StatisticsURL {

    private static final String URL_HOST_USER_STATISTICS_DEBUG = "http://192.168.0.23:28080/";
    private static final String URL_HOST_USER_STATISTICS_RELEASE = "http://stats.example/";

    /**
     * Selects the release host; its trailing slash joins the paths below, which have no leading
     * slash.
     */
    public static final String URL_HOST_USER_STATISTICS = URL_HOST_USER_STATISTICS_RELEASE;
    /**
     * 游戏行为统计接口
     * <p>POST</p>
     */
    public static final String URL_JOIN_GAME_LOG = "user/log/game";
    /**
     * 广告事件统计接口
     * <p>POST</p>
     */
    public static final String URL_JOIN_AD_LOG = "user/log/ad";

}
