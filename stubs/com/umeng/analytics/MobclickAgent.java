// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), not served here: instead of sending
// sessions and events to Umeng's servers it records them in the app's file umeng_events.log and logs them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static long sessionContinueMillis = 30000;
    private static long lastPauseTime = 0;

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    public static void onResume(Context context) {
        if (System.currentTimeMillis() - lastPauseTime > sessionContinueMillis) {
            record(context, "session start");
        }
    }

    public static void onPause(Context context) {
        lastPauseTime = System.currentTimeMillis();
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(context, "event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(context, "event " + eventId + " " + map);
    }

    public static void onKillProcess(Context context) {
        record(context, "session end");
    }

    private static synchronized void record(Context context, String line) {
        Log.i(TAG, line);
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "umeng_events.log"), true)) {
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException e) {
            Log.e(TAG, "can't record: " + e);
        }
    }
}
