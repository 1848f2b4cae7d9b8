package com.fenvabex.jni;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's way to the ad handlers: it calls {@link #showChartboost(int)} from its own thread,
 * the level goes to every listener on the main thread.
 */
public final class AdUtils {
    private static final List<JNIAdHandler> listeners = new CopyOnWriteArrayList<JNIAdHandler>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdUtils() {
    }

    public static void addAdJniListener(JNIAdHandler listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // called by the engine
    public static void showChartboost(int level) {
        ChartboostLevel[] levels = ChartboostLevel.values();
        if (level < 0 || level >= levels.length) {
            LogUtils.E("AdUtils: unknown ad level " + level);
            return;
        }
        final ChartboostLevel chartboostLevel = levels[level];
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JNIAdHandler listener : listeners) {
                    listener.showChartboost(chartboostLevel);
                }
            }
        });
    }
}
