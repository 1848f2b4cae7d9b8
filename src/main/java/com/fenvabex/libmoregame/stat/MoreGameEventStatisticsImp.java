/*
 * Turns the more-game feature's integer action codes into calls to
 * AdEventStatistics.moreGameAdEventStatistics. entryEventStatistics reports shows and clicks on an
 * entry point under a caller-given position label, with an empty promo id and no item position.
 * promoEventStatistics reports clicks and installs of one promoted item under a fixed promotion
 * label. Unhandled action codes send nothing.
 */
package com.fenvabex.libmoregame.stat;

import com.fenvabex.statistics.service.AdEventStatistics;

/**
 * 事件统计对象.
 */
public class MoreGameEventStatisticsImp {
    public static final int EVENT_SHOW = 1;
    public static final int EVENT_CLICK = 2;
    public static final int EVENT_INSTALL = 3;

    /**
     * Always passed as the last argument for item-level events, while entry events pass the
     * caller's adPosition there.
     */
    private static final String MOREGAME_TYPE_PROMO = "moregame_promotion";
    public static final String MOREGAME_TYPE_BUTTON = "moregame_butt_main_entry";
    public static final String MOREGAME_TYPE_NATIVE = "moregame_butt_game_own";

    /**
     * 统计第一段数据统计.
     *
     * @param action     用户行为类型
     * @param adPosition 广告位置
     */
    public static void entryEventStatistics(int action, String adPosition) {
        // Only show and click are sent here, so EVENT_INSTALL or any other code does nothing.
        if (action == EVENT_SHOW) {
            AdEventStatistics.moreGameAdEventStatistics(
                    AdEventStatistics.AdEvent.EVENT_SHOW,
                    "",
                    AdEventStatistics.PromoForm.NONE,
                    -1,
                    adPosition);
        } else if (action == EVENT_CLICK) {
            AdEventStatistics.moreGameAdEventStatistics(
                    AdEventStatistics.AdEvent.EVENT_CLICK,
                    "",
                    AdEventStatistics.PromoForm.NONE,
                    -1,
                    adPosition);
        }
    }

    /**
     * 统计第二段数据.
     *
     * @param action   用户行为类型
     * @param position 具体某条游戏数据的位置
     * @param promoId  具体数据的Id唯一标识
     * @param type     推广的类型
     */
    public static void promoEventStatistics(int action, int position, String promoId, AdEventStatistics.PromoForm type) {
        AdEventStatistics.AdEvent  event;
        // EVENT_SHOW is not reported at item level and falls into the early return.
        if (action == EVENT_CLICK) {
            event = AdEventStatistics.AdEvent.EVENT_CLICK;
        } else if (action == EVENT_INSTALL) {
            event = AdEventStatistics.AdEvent.EVENT_INSTALL;
        } else {//其他行为暂时忽略
            return;
        }
        int pos = -1;
        // -1 passes through unchanged as "no position"; otherwise index 0 is sent as 1.
        if(position != -1){
            //位置从1开始
            pos = position + 1;
        }
        AdEventStatistics.moreGameAdEventStatistics(event, promoId, type, pos, MOREGAME_TYPE_PROMO);
    }
}
