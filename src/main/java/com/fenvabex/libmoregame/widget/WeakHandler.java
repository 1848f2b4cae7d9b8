/*
 * Runs tasks on the main looper through wrappers that reference each task only weakly, so the
 * handler queue alone never keeps a task, or what it captures, reachable. Each Runnable is mapped
 * to one wrapper, which post, postDelayed and removeCallbacks share. A task whose Runnable was
 * collected before its turn is skipped without notice.
 */
package com.fenvabex.libmoregame.widget;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Main-thread handler whose queue holds posted tasks only weakly, so a pending task does not keep its view alive.
 */
public class WeakHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keys are weak and each value holds only a WeakReference to its key, so an entry never pins
     * its Runnable; callers must keep their own reference for the task to run.
     */
    private final Map<Runnable, WeakRunnable> runnables = new WeakHashMap<>();

    public final boolean post(Runnable r) {
        return handler.post(wrap(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrap(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        WeakRunnable weakRunnable = runnables.get(r);
        if (weakRunnable != null) {
            handler.removeCallbacks(weakRunnable);
        }
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    /**
     * Reusing the existing wrapper lets removeCallbacks find the exact object the handler queued.
     */
    private WeakRunnable wrap(Runnable r) {
        WeakRunnable weakRunnable = runnables.get(r);
        if (weakRunnable == null) {
            weakRunnable = new WeakRunnable(r);
            runnables.put(r, weakRunnable);
        }
        return weakRunnable;
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> reference;

        WeakRunnable(Runnable runnable) {
            reference = new WeakReference<>(runnable);
        }

        @Override
        public void run() {
            Runnable runnable = reference.get();
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
