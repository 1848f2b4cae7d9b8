/*
 * Remembers, for each app id, the last image recorded and when it was recorded, so callers can ask
 * whether that record has expired. All state is static and shared across instances. put overwrites
 * any earlier entry for the same id, and isTimeOut compares the stored timestamp against the
 * timeout.
 */
package com.fenvabex.componentpromointer.imp;

import com.fenvabex.componentpromointer.bean.PromoInterResBean;

import java.util.HashMap;
import java.util.Map;

public class EventPool {
    EventPool() {

    }
    /**
     * The default timeout is 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    private static long time_out=10 * 60 * 1000;
    private static final Map<String, EventInfoBean> eventQueue = new HashMap<>();

    /**
     * Writes the static timeout, so it changes expiry for every caller, not only for this
     * instance.
     */
    public EventPool(long time) {
        time_out=time;
    }

    static void put(String appId, PromoInterResBean.AppInfoBean.ImageBean imgBean) {
       eventQueue.put(appId, new EventInfoBean(appId, imgBean, System.currentTimeMillis()));
    }

    static boolean isTimeOut(String appId) {
       EventInfoBean eventInfoBean= eventQueue.get(appId);
       // A missing entry counts as timed out. An entry exactly time_out ms old is still valid
       // because the test is strictly greater than.
       return eventInfoBean == null || System.currentTimeMillis() - eventInfoBean.eventTime > time_out;
    }

    static EventInfoBean getEventInfoBean(String appId) {
        return eventQueue.get(appId);
    }

    static final class EventInfoBean {
        String appId;
        PromoInterResBean.AppInfoBean.ImageBean image;
        long eventTime;

        EventInfoBean(String appId, PromoInterResBean.AppInfoBean.ImageBean image, long eventTime) {
            this.image = image;
            this.appId = appId;
            this.eventTime = eventTime;
        }
    }
}
