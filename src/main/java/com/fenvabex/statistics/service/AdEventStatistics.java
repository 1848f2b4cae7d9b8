package com.fenvabex.statistics.service;

import com.fenvabex.statistics.Utils;
import com.fenvabex.statistics.bean.AdLogRequestBean;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.MetaDataUtils;

/**
 * Builds ad log request beans for three ad sources and passes them to StatisticsService. Inner
 * events produce one bean per promoted app id, sent together as an array; outer and more-game
 * events each send a single bean. Every bean gets a language code from Utils, the device
 * identifiers, the channel from the FENVABEX_CHANNEL metadata value and the event's string value
 * as its action type. The nested enums supply the action type strings and the more-game v1 prefix.
 */
public final class AdEventStatistics {

    private static final String BANNER = "banner";
    private static final String SPLASH = "splash";
    private static final String VIDEO = "video";
    private static final String FLOAT = "float";
    private static final String INTER = "inter";
    private static final String MOREGAME_TYPE_BUTTON = "moregame_butt_game_own";
    private static final String MOREGAME_TYPE_ENTRY = "moregame_butt_main_entry";
    private static final String MOREGAME_TYPE_PROMO =  "moregame_promotion";

    /**
     * 内部广告事件统计
     *
     * @param adEvent      ad 事件类型 see {@link AdEvent}
     * @param adAppIds     ad 应用 id
     * @param pictureIds   图片 id
     */
    public static void innerAdEventStatistics(AdEvent adEvent, String[] adAppIds, String[] pictureIds) {
        // A null or empty app id array sends nothing, whatever pictureIds holds.
        if (adAppIds != null && adAppIds.length > 0) {
            AdLogRequestBean[] requestBeans = new AdLogRequestBean[adAppIds.length];
            for (int i = 0; i < adAppIds.length; i++) {
                AdLogRequestBean requestBean = new AdLogRequestBean();
                // Any locale whose language is Chinese gives cn, including non-mainland countries;
                // all others give en.
                requestBean.setLanguage(Utils.isChinese() ? "cn" : "en");
                requestBean.setUdid(DeviceUtils.getDeviceIdentifiers());
                requestBean.setAdSource("inner");
                // Inner ads report the inter show type no matter what the caller displays.
                requestBean.setAdShowType(INTER);
                requestBean.setAppId(adAppIds[i]);
                requestBean.setChannel(MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
                // A null adEvent throws NullPointerException here; the other two methods behave
                // the same way.
                requestBean.setActionType(adEvent.getValue());
                // pictureIds is not indexed by i, so the same joined string goes into every bean;
                // e.g. {"p1","p2"} gives p1++p2 for each app id. A null array leaves pictureId
                // null.
                if (pictureIds != null) {
                    StringBuilder builder = new StringBuilder();
                    for (String id : pictureIds) {
                        // The separator goes only between items, so a single id has none; an empty
                        // array yields an empty string rather than null, and a null element
                        // appears as the text null.
                        if (builder.length() > 0) {
                            builder.append("++");
                        }
                        builder.append(id);
                    }
                    requestBean.setPictureId(builder.toString());
                }
                requestBeans[i] = requestBean;
            }
            // All beans go out in one call, only after the loop has filled every slot.
            StatisticsService.adEventStatistics(requestBeans);
        }
    }

    /**
     * 外部广告事件统计
     *
     * @param adEvent          ad 事件类型 see {@link AdEvent}
     * @param appId            应用 id
     * @param positionType     显示的位置（广告格式） 可以参考常量 BANNER / SPLASH / VIDEO
     */
    public static void outerAdEventStatistics(AdEvent adEvent, String appId,
                                              String positionType) {
        AdLogRequestBean requestBean = new AdLogRequestBean();
        requestBean.setLanguage(Utils.isChinese() ? "cn" : "en");
        requestBean.setUdid(DeviceUtils.getDeviceIdentifiers());
        requestBean.setAdSource("outer");
        requestBean.setAppId(appId);
        requestBean.setChannel(MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
        requestBean.setActionType(adEvent.getValue());
        // positionType is passed through unchecked, so any string, or null, becomes the show type.
        requestBean.setAdShowType(positionType);
        StatisticsService.adEventStatistics(requestBean);
    }

    /**
     * 更多游戏广告事件统计
     *
     * @param adEvent      ad 事件类型 see {@link AdEvent}
     * @param adAppId      ad 应用 id
     * @param promoType    ad 场景说明 see {@link PromoForm}
     * @param index        更多游戏按钮中被推广的应用索引编号
     */
    public static void moreGameAdEventStatistics(AdEvent adEvent, String adAppId, PromoForm promoType,
                                                 int index, String positionType) {
        AdLogRequestBean requestBean = new AdLogRequestBean();
        requestBean.setAdSource("moregame");
        requestBean.setUdid(DeviceUtils.getDeviceIdentifiers());
        requestBean.setLanguage(Utils.isChinese() ? "cn" : "en");
        requestBean.setAppId(adAppId);
        // NONE skips v1, so its null value is never concatenated; e.g. BANNER with index 2 gives
        // banner_2. A null promoType is not NONE, so getValue is called on null and throws
        // NullPointerException.
        if (promoType != PromoForm.NONE) {
            // index is not range checked, so a negative index such as -1 gives banner_-1.
            requestBean.setV1(promoType.getValue() + "_" + index);
        }
        requestBean.setChannel(MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
        requestBean.setActionType(adEvent.getValue());
        requestBean.setAdShowType(positionType);
        StatisticsService.adEventStatistics(requestBean);
    }

    /**
     * 广告事件
     * <p>{@link #EVENT_GET} 获取广告</p>
     * <p>{@link #EVENT_BUFFER} 加载广告</p>
     * <p>{@link #EVENT_SHOW} 显示广告</p>
     * <p>{@link #EVENT_CLICK} 点击广告</p>
     * <p>{@link #EVENT_INSTALL} 安装广告</p>
     */
    public enum AdEvent {
        // get ad
        EVENT_GET("get"),
        /**
         * Each constant's string is sent as the bean's action type.
         */
        EVENT_SHOW("show"),
        EVENT_CLICK("click"),
        EVENT_BUFFER("buffer"),
        EVENT_INSTALL("install");

        private String value;

        AdEvent(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 更多游戏交叉推广时，含有该枚举类型，即上传 v1 参数
     */
    public enum PromoForm {
        /**
         * NONE carries null; moreGameAdEventStatistics checks for NONE before calling getValue, so
         * no null text reaches v1.
         */
        NONE(null),
        BANNER("banner"),
        TABLE("table");

        private String value;

        PromoForm(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
