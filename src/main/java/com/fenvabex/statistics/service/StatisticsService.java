/*
 * Builds and posts statistics requests to the server. userActiveStatistics fills a
 * UserLogRequestBean with the event, device identifier, session number, language, package name,
 * channel and device model, serializes it with JacksonUtils and posts it as the body;
 * adEventStatistics posts a batch of ad events as one JSON list. Responses are parsed by
 * BeanCallback into the response beans, and a nonzero act value or a failure is only logged;
 * nothing is returned to the caller.
 */
package com.fenvabex.statistics.service;

import android.os.Build;
import android.text.TextUtils;

import com.fenvabex.network.callback.BeanCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.Utils;
import com.fenvabex.statistics.bean.AdLogRequestBean;
import com.fenvabex.statistics.bean.AdLogResponseBean;
import com.fenvabex.statistics.bean.UserLogRequestBean;
import com.fenvabex.statistics.bean.UserLogResponseBean;
import com.fenvabex.statistics.cons.StatisticsURL;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.JacksonUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;

import java.util.Arrays;

/**
 * Package-private static holder; GameEventStatistics in the same package is the caller shown.
 */
final class StatisticsService {

    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private StatisticsService() {
        throw new IllegalArgumentException("don't instantiate this class.");
    }

    /**
     * Sent as udid when the identifier is null or empty, so the request always carries a value.
     */
    private static final String DEFAULT_DEVICE_ID = "-1";
    /**
     * 用户行为统计接口
     *
     * @param actionType 值只有 launch - install - active - sessionIn - sessionOut
     * @param udid       设备唯一标识符
     * @param session    用户启动游戏会话，标志为激活用户数的唯一标识，同一次激活用户上传的事件 session 参数值一致
     */
    static void userActiveStatistics(final String actionType, String udid, final int session) {
        if (TextUtils.isEmpty(udid)) {
            udid = DEFAULT_DEVICE_ID;
        }
        LogUtils.I("user stat action: " + actionType + " device id: " + udid);
        // -1 marks an event without a session, as for launch, install and active; it is still sent
        // as the session flag.
        if (session != -1) {
            LogUtils.I("session id: " + session);
        }
        UserLogRequestBean requestBean = new UserLogRequestBean();
        // The code is cn when Utils.isChinese returns true and en otherwise.
        requestBean.setLanguage(Utils.isChinese() ? "cn" : "en");
        requestBean.setUdid(udid);
        requestBean.setAppId(AppInfoUtils.getAppPackageName());
        requestBean.setChannel(MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
        requestBean.setActionType(actionType);
        requestBean.setSessionFlag(session);
        requestBean.setDeviceModel(Build.MODEL);
        HttpRequest httpRequest = new HttpRequest.ClientBuilder()
                .addBodyParams(JacksonUtils.beanAsString(requestBean))
                .build();
        // BeanCallback reads UserLogResponseBean from its generic superclass and maps the JSON
        // body onto it, ignoring unknown fields.
        HttpUtils.getInstance().post("STATISTICS", StatisticsURL.URL_HOST_USER_STATISTICS + StatisticsURL.URL_JOIN_GAME_LOG, httpRequest,
                new BeanCallback<UserLogResponseBean>() {
                    @Override
                    public void onFailure(Throwable e) {
                        if (e != null) {
                            LogUtils.E(e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(UserLogResponseBean responseBean) {
                        if (responseBean != null) {
                            // act 0 counts as success; any other value is logged with the server
                            // message.
                            if (responseBean.getAct() != 0) {
                                LogUtils.E("user active log failed. " + responseBean.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * 广告事件统计接口
     * <p/>
     * 上传事件统计时，可以通过集合合并为一次请求，
     * 多条统计内容以 json 列表的格式上传
     *
     * @param adLogRequestBeans see {@link AdLogRequestBean}
     */
    static void adEventStatistics(AdLogRequestBean... adLogRequestBeans) {
        // Arrays.asList wraps the varargs so several events go out in one request as a list;
        // calling with no arguments gives an empty list.
        String json = JacksonUtils.beanAsString(Arrays.asList(adLogRequestBeans));
        HttpRequest httpRequest = new HttpRequest.ClientBuilder()
                .addBodyParams(json)
                .build();
        HttpUtils.getInstance().post("adEventStatistics", StatisticsURL.URL_HOST_USER_STATISTICS + StatisticsURL.URL_JOIN_AD_LOG,
                httpRequest, new BeanCallback<AdLogResponseBean>() {
                    @Override
                    public void onFailure(Throwable e) {
                        if (e != null) {
                            LogUtils.E(e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(AdLogResponseBean adLogResponseBean) {
                        // Same rule as the user log: only act 0 counts as success.
                        if (adLogResponseBean.getAct() != 0) {
                            LogUtils.E("***ad event statistics failed ***" + adLogResponseBean.getMsg());
                        }
                    }
                });
    }
}
