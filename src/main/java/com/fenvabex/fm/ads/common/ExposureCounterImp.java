/*
 * Process-wide singleton tracking interstitial showings. Every method is synchronized on the
 * single instance, so increments and timestamp updates from different threads are not lost or
 * torn.
 */
package com.fenvabex.fm.ads.common;

/**
 * 插屏展示次数与最后一次展示结束的时间
 */
public class ExposureCounterImp implements ICounter {

    private static final ExposureCounterImp INSTANCE = new ExposureCounterImp();

    private int count;
    /**
     * Milliseconds since the epoch; stays 0 until updateLastShowTime is first called.
     */
    private long lastShowTime;

    private ExposureCounterImp() {
    }

    public static ExposureCounterImp getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void plus() {
        count++;
    }

    @Override
    public synchronized void updateLastShowTime() {
        lastShowTime = System.currentTimeMillis();
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized long getLastShowTime() {
        return lastShowTime;
    }
}
