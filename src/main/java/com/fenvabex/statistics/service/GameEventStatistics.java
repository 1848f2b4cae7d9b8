/*
 * Reports app lifecycle events (launch, install, active, session in and session out) for
 * statistics, driven by calls from an Activity's lifecycle methods. Each private sender wraps an
 * event code in a Message, buildRequest attaches a device identifier, and handleMessage maps the
 * code to an action name for StatisticsService.userActiveStatistics. The session counter is
 * persisted in SPUtils and shared through sSession, while sPauseTime records when the app was
 * paused so onResume can open a new session after a long pause. onCreate must run before onResume,
 * or sSession starts from 0 instead of the stored value.
 */
package com.fenvabex.statistics.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.support.annotation.RequiresPermission;

import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.google.DeviceUtilsGoogle;

/**
 * 游戏行为统计
 */

public final class GameEventStatistics {

    /**
     * Value of the FENVABEX_CHANNEL metadata entry that makes buildRequest get the identifier
     * through DeviceUtilsGoogle instead of DeviceUtils.
     */
    private static final String GOOGLE_PLAY = "GOOGLE_PLAY";

    /**
     * Event codes carried in Message.what; handleMessage turns each into the action name sent to
     * the server.
     */
    private static final int TAG_LAUNCH = 1000;
    private static final int TAG_INSTALL = 2000;
    private static final int TAG_ACTIVE = 3000;
    private static final int TAG_SESSION_IN = 4000;
    private static final int TAG_SESSION_OUT = 5000;

    private static final String SP_TAG = "sessionId";

    private static final String IS_FIRST_OPEN = "is_first_open";
    /**
     * Pause length in milliseconds (60 seconds) after which onResume counts a new session; the
     * check is strict, so a pause of exactly 60000 ms keeps the old session.
     */
    private static final long SESSION_TIMEOUT = 60000;

    /**
     * In-memory copy of the session counter, written back to SPUtils after each increment so the
     * next launch continues from it.
     */
    private static int sSession;
    /**
     * Time of the last onPause in milliseconds, or 0 when not paused; onResume and onDestroy test
     * for this 0.
     */
    private static long sPauseTime;

    /**
     * 初始化
     *
     * @param context 上下文环境
     */
    @SuppressLint("MissingPermission")
    public static void init(Context context) {
        // Sends a launch event with session -1, since no session has been counted yet.
        userLaunchStatistics(context);
    }

    /**
     * 在 {@link Activity#onCreate(Bundle)} 调用 <br/>
     *
     * @param context 上下文环境
     */
    @SuppressLint("MissingPermission")
    public static void onCreate(Context context) {
        // The flag defaults to true, so only the first run on a fresh preference store reports
        // install; it is set to false before sending, so later runs report active.
        boolean isFirstOpen = SPUtils.getInstance().getBoolean(IS_FIRST_OPEN, true);
        if (isFirstOpen) {
            SPUtils.getInstance().put(IS_FIRST_OPEN, false);
            userInstallStatistics(context);
        } else {
            userActiveStatistics(context);
        }

        // 每次启动游戏时 session id 加一
        // 如果暂停时长超过 1 分钟，在 onResume() 中再加一
        sSession = SPUtils.getInstance().getInt(SP_TAG, 0);
        // Example: a stored value of 4 becomes 5 and is saved at once.
        sSession++;
        SPUtils.getInstance().put(SP_TAG, sSession);
        // Clears any pause time left from a previous run so onResume does not count a second new
        // session.
        sPauseTime = 0;
    }

    /**
     * 在 {@link Activity#onResume()} 调用 <br/>
     *
     * @param context 上下文环境
     */
    @SuppressLint("MissingPermission")
    public static void onResume(Context context) {
        // Example: paused at 1000 and resumed at 71000 gives 70000 > 60000, so the counter goes
        // from 5 to 6; on the first resume after onCreate sPauseTime is 0 and nothing is added.
        if (sPauseTime != 0 && System.currentTimeMillis() - sPauseTime > SESSION_TIMEOUT) {
            // 添加 session id
            sSession++;
            SPUtils.getInstance().put(SP_TAG, sSession);
        }
        sPauseTime = 0;
        // Reports sessionIn with the possibly incremented counter.
        userSessionStatistics(context, true);
    }

    /**
     * 在 {@link Activity#onPause()} 调用 <br/>
     *
     * @param context 上下文环境
     */
    @SuppressLint("MissingPermission")
    public static void onPause(Context context) {
        // Recording the pause time makes onDestroy skip its own sessionOut, so one pause sends it
        // only once.
        sPauseTime = System.currentTimeMillis();
        userSessionStatistics(context, false);
    }

    /**
     * 在 {@link Activity#onDestroy()} 调用 <br/>
     *
     * @param context 上下文环境
     */
    @SuppressLint("MissingPermission")
    public static void onDestroy(Context context) {
        // the session goes out here unless onPause() has sent it
        if (sPauseTime == 0) userSessionStatistics(context, false);
    }

    /**
     * The Message is only a holder for the event code and, later, the identifier; it is passed
     * straight to handleMessage, not posted to a Handler.
     */
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    private static void userLaunchStatistics(Context context) {
        Message message = new Message();
        message.what = TAG_LAUNCH;
        buildRequest(context, message);
    }

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    private static void userInstallStatistics(Context context) {
        Message message = new Message();
        message.what = TAG_INSTALL;
        buildRequest(context, message);
    }

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    private static void userActiveStatistics(Context context) {
        Message message = new Message();
        message.what = TAG_ACTIVE;
        buildRequest(context, message);
    }

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    private static void userSessionStatistics(Context context, boolean isInSession) {
        Message message = new Message();
        message.what = isInSession ? TAG_SESSION_IN : TAG_SESSION_OUT;
        buildRequest(context, message);
    }

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    private static void buildRequest(Context context, final Message msg) {
        // Any channel value other than GOOGLE_PLAY, including a missing one, takes the DeviceUtils
        // branch.
        if (GOOGLE_PLAY.equals(MetaDataUtils.getStringValue("FENVABEX_CHANNEL"))) {
            // The identifier arrives through a callback, so the event is sent only from onSuccess,
            // where the captured Message is filled.
            DeviceUtilsGoogle.getDeviceIdByGooglePlay(context, new DeviceUtilsGoogle.Callback() {
                @Override
                public void onSuccess(String gpID) {
                    msg.obj = gpID;
                    handleMessage(msg);
                }

                @Override
                public void onFailed(String errorMsg) {
                    // On failure the event is only logged and never sent.
                    LogUtils.E("get gp ID failed. " + errorMsg);
                }
            });
        } else {
            // Here the identifier is read directly and the event is sent at once.
            msg.obj = DeviceUtils.getDeviceIdentifiers();
            handleMessage(msg);
        }
    }

    /**
     * Launch, install and active pass session -1; session events pass sSession as read at send
     * time, which may differ from its value when buildRequest was called if the identifier came
     * back later.
     */
    private static void handleMessage(Message msg) {
        String udid = (String) msg.obj;
        switch (msg.what) {
            case TAG_LAUNCH:
                StatisticsService.userActiveStatistics("launch", udid, -1);
                break;
            case TAG_INSTALL:
                StatisticsService.userActiveStatistics("install", udid, -1);
                break;
            case TAG_ACTIVE:
                StatisticsService.userActiveStatistics("active", udid, -1);
                break;
            case TAG_SESSION_IN:
                StatisticsService.userActiveStatistics("sessionIn", udid, sSession);
                break;
            case TAG_SESSION_OUT:
                StatisticsService.userActiveStatistics("sessionOut", udid, sSession);
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
