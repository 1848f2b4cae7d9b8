/*
 * Runs repeating callbacks on the main looper, one per tag: timerInterval fires the callback at
 * once and then again every given number of seconds until the tag is cancelled. MAP holds each
 * tag's runnable so cancelByTag can remove it from the handler, and cancelAll clears both the
 * handler and the map.
 */
package com.fenvabex.fm.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdTimerUtils {

    public interface AdNext {
        /**
         * interval is the period in seconds that the timer was started with.
         */
        void onTick(long interval);
    }

    private static final Map<Object, Runnable> MAP;
    private static final Handler HANDLER;

    @Deprecated
    public static void timerDelayed(){ }

    public static void timerInterval(Object timerTag, int timerIntervalInSeconds, AdNext delayedTriggerCallback) {
        TaskRunnable r = new TaskRunnable(timerIntervalInSeconds, delayedTriggerCallback);
        // Cancelling first removes any earlier runnable for this tag from the handler; otherwise
        // the old one would keep rescheduling itself with no map entry left to cancel it.
        cancelByTag(timerTag);
        MAP.put(timerTag, r);
        HANDLER.post(r);
    }

    public static boolean intervalTaskRunning(Object timerTag){
        // True from timerInterval until the tag is cancelled by cancelByTag or cancelAll.
        return MAP.get(timerTag) != null;
    }

    public static void cancelByTag(Object timerTag) {
        try {
            Runnable r = MAP.get(timerTag);
            if (r != null) {
                HANDLER.removeCallbacks(r);
            }

            MAP.remove(timerTag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void cancelAll() {
        try {
            Iterator<Map.Entry<Object, Runnable>> iterator = MAP.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Object, Runnable> entry = iterator.next();
                Runnable r = entry.getValue();
                if (r != null) {
                    HANDLER.removeCallbacks(r);
                }
            }

            // Passing null removes every pending callback and message on HANDLER, not only the
            // runnables tracked in MAP.
            HANDLER.removeCallbacksAndMessages(null);
            MAP.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static {
        MAP = new HashMap<>();
        HANDLER = new Handler(Looper.getMainLooper());
    }

    private static class TaskRunnable implements Runnable {

        private int interval;
        private AdNext adNext;

        TaskRunnable(int interval, AdNext delayedTriggerCallback) {
            this.interval = interval;
            this.adNext = delayedTriggerCallback;
        }

        public void run() {
            adNext.onTick(interval);
            // Reschedules itself after interval seconds, so 30 gives a delay of 30000 ms; the long
            // factor keeps the product from overflowing an int.
            HANDLER.postDelayed(this, interval * 1000L);
        }
    }
}
