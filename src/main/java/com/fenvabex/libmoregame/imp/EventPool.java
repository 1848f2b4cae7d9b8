/*
 * Remembers the latest promotion event for each package name, with its time, position and form, so
 * callers can tell whether it is still fresh. put replaces any earlier entry for that package.
 * isTimeOut measures the event's age against a window that defaults to ten minutes.
 */
package com.fenvabex.libmoregame.imp;

import com.fenvabex.statistics.service.AdEventStatistics;

import java.util.HashMap;
import java.util.Map;

public class EventPool {

    class EventInfoBean {
        String appId;
        long eventTime;
        int eventPosition;
        AdEventStatistics.PromoForm form;

        public EventInfoBean(String appId, long eventTime, int eventPosition, AdEventStatistics.PromoForm form) {
            this.appId = appId;
            this.eventTime = eventTime;
            this.eventPosition = eventPosition;
            this.form = form;
        }
    }

    private long time_out = 1000L * 60 * 10;//事件失效时间
    private Map<String, EventInfoBean> eventQueue = new HashMap<>();

    EventPool() {
    }

    public EventPool(long time_out) {
        this.time_out = time_out;
    }

    void put(String packageName, int position, AdEventStatistics.PromoForm form) {
        eventQueue.put(packageName, new EventInfoBean(packageName, System.currentTimeMillis(), position, form));
    }

    boolean isTimeOut(String packageName){
        EventInfoBean eventInfoBean = eventQueue.get(packageName);
        // A package that was never put counts as timed out. With the default window, an event
        // stored 11 minutes ago gives 660000 > 600000 ms, so the result is true.
        return eventInfoBean == null || System.currentTimeMillis() - eventInfoBean.eventTime > time_out;
    }

    EventInfoBean getEventInfoBean(String packageName) {
        return eventQueue.get(packageName);
    }
}
