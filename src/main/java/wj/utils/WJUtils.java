/*
 * Connects a game engine, either native C++ or Unity, to the Android activity. The engine sends
 * numbered actions. Queries return a string at once through cpp_action_retstring. Other actions
 * are wrapped in Messages, queued on a Handler and run later in handleMessage. Replies go back
 * through callbackPlatform, either to the native cppcallback or to the Unity interface. start()
 * must run first, because it fills the static activity, interface, handler and overlay layout that
 * the dispatch, dialog and intent code reads. Static tag fields remember which caller started a
 * dialog, permission request, purchase or camera session, so that the later asynchronous reply
 * reaches that caller.
 */
package wj.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvabex.libcamera.ICameraToGameCallBack;
import com.fenvabex.libcamera.FenvabexCamera;
import com.fenvabex.libmoregame.imp.MoreGame;
import com.fenvabex.libmoregame.imp.MoreGamePop;
import com.fenvabex.statistics.service.GameEventStatistics;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.LBChannel;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.ToastUtils;
import com.fenvabex.utils.permission.Action;
import com.fenvabex.utils.permission.Permission;
import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.utils.permission.RuntimeDefaultRationale;
import com.fenvabex.utils.permission.Setting;
import com.fenvabex.utils.widget.NoNavigationDialog;
import com.libiitech.LBTalking;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.OpenUDID.OpenUDID_manager;

import wj.utils.base.R;

/**
 * Abstract base for the engine bridge. As a Handler.Callback it receives each queued action in
 * handleMessage. As a WJMoviePlayer.Callback it can pass itself to the player in playVideo and be
 * told in onPlayCompleted when playback ends. Subclasses supply the store, purchase, notification
 * and lifecycle hooks. They can also override onHandleMessage, onHandleRetStringMessage and
 * onHandleCallbackToPlatform to take over any action before the built-in handling runs.
 */
public abstract class WJUtils implements Handler.Callback, WJMoviePlayer.Callback {
    /**
     * Both fields are written only when cpp_action_retstring receives
     * _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION. Until then sNativeVersion is null, so
     * nativeIsV2 returns false and isNewNativeCode returns false.
     */
    private static boolean sNewNativeCode;
    private static String sNativeVersion;

    //Cpp Action Void Message Id

    private final static int ACTION_IOS_SAVEPHOTO_TO_ALBUM = 34;
    private final static int ACTION_VOID_UMENG = 43;
    protected final static int _ACTION_VOID_CALLBACK_PLAY_VIDEO = 90;
    public final static int _ACTION_VOID_GIFT_CODE_SHOW_DIALOG = 108;
    public final static int _ACTION_VOID_CALLBACK_MOREGAME_CLOSE = 69;
    public final static int _ACTION_VOID_CALLBACK_MOREGAME_SELECTED = 70;
    protected final static int _ACTION_VOID_SET_MOREGAME_EVENT_CALLBACK_ON = 89;
    private final static int _ACTION_VOID_CANDY_STORY = 75;
    private final static int _ACTION_VOID_FORPARENTS_SHOW_DIALOG = 63;
    public final static int ACTION_VOID_CONFIRM_QUIT = 16;
    private static final int _ACTION_VOID_CALLBACK_ARCAMERA = 30;
    private final static int _ACTION_VOID_CALLBACK_CANDY_STORY_CLOSED = 76;
    public static final int ACTION_RETSTR_GET_ALBUM_PATH = 5;
    /**
     * These Unity lifecycle ids are negative, which keeps them apart from the positive engine
     * action ids. onPause sends the background id and onResume sends the foreground id, and only
     * when the interface reports Unity.
     */
    public static final int _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND = -1000;
    public static final int _UNITY_ACTION_VOID_APP_ENTER_FOREGROUND = -1001;

    public static final int ACTION_VOID_AWARD_SHOW_DIALOG = 29;
    public static final int ACTION_VOID_CALLBACK_DIALOG_3BUTTONS = 27;

    protected static final int ACTION_RETSTR_ADCOLONY_IS_READY = 52;
    public static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_STOP = 120;
    protected static final int _ACTION_RETSTR_GET_PLATFORM_STORE_NAME = 78;
    private static final int _ACTION_RETSTR_CHECK_WIFI_AVAILABLE = 104;
    protected static final int _ACTION_RETSTR_GET_ADS_REAL_SIZE = 102;

    private static final int _ACTION_VOID_REMOVE_UNUSED_TEXTURES = 15;


    public final static int ACTION_VOID_SENDMAIL = 2;

    public final static int ACTION_VOID_CALLBACK_TALKING_START_RECORD = 45;
    public final static int _ACTION_VOID_CALLBACK_SUBSCRIPTION = 127;

    public final static int _ACTION_VOID_CALLBACK_INTERSTITIAL_FAIL = 121;

    public final static int ACTION_VOID_TALKING_STOP_PLAYING = 48;
    protected final static int _ACTION_VOID_REMOVE_ADS = 35;
    protected final static int _ACTION_VOID_SHOW_ADS = 12;
    protected final static int _ACTION_VOID_HIDE_ADS = 13;
    public final static int ACTION_VOID_TALKING_STOP_RECORD = 46;

    public final static int ACTION_VOID_SHOWINFO = 4;

    public static final int ACTION_VOID_DIALOG_HIDE_WAITING = 10;
    protected final static int ACTION_VOID_CHARTBOOST = 31;
    public final static int ACTION_VOID_UPLOAD_PHOTO_FACEBOOK = 8;
    public final static int ACTION_VOID_OPEN_URL = 1;

    private static final int ACTION_RETSTR_TEMPORARY_PATH = 40;
    public final static int ACTION_VOID_CALLBACK_DIALOG_OK = 7;
    public final static int ACTION_RETSTR_GET_COMPASSBI_STYLE_DEVICE = 107;





    private final static int ACTION_VOID_IOS_SHARE_PHOTO = 71;
    public static final int ACTION_RETSTR_GET_DEVICE_MODEL = 26;

    private final static int ACTION_RETSTR_GET_FENVABEX_CHANNEL_NAME = 126;
    private final static int ACTION_RETSTR_GET_IFA = 65;
    public final static int ACTION_VOID_CALLBACK_DIALOG_YESNO = 3;
    private final static int ACTION_RETSTR_GET_DEVICE_ORIENTATION = 38;
    public static final int ACTION_RETSTR_GET_IDFA_ORIGINAL = 105;


    /**
     * The engine receives yes/no answers as these one-letter strings, for example from the network
     * and wifi checks in cpp_action_retstring.
     */
    protected final static String RET_Y = "Y";
    protected final static String RET_N = "N";
    protected final static String A4399_IAP_SYNC_SERVER = "http://iap.store-sync.example/m4399";
    protected final static String HUAWEI_IAP_SYNC_SERVER = "http://iap.store-sync.example/huawei";
    /**
     * Among these request codes, only REQUEST_CODE_SHARE_PHOTO is read in this class: shareMsg
     * starts its chooser with it, and onActivityResult matches on it.
     */
    public static final int REQUEST_CODE_GOOGLEPLAY_IAB = 3002;
    public static final int REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM = 3003;
    public static final int REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA = 3004;
    public static final int REQUEST_CODE_SHARE_PHOTO = 3005;
    public static final int _ACTION_RETSTR_GET_FENVABEX_CHANNEL = 126;
    private static final int _ACTION_RETSTR_GET_ANDROID_PACKAGENAME = 73;
    private static final int _ACTION_BACK_WITH_NOTIFICATION = 56;
    protected final static int _ACTION_RETSTR_GET_SYSTEM_LANGUAGE = 113;
    public final static int ACTION_RETSTR_GET_IDFV_ORIGINAL = 112;
    private static final String DEVICE_ORIENTATION_Portrait = "5";
    private static final String DEVICE_ORIENTATION_PortraitUpsideDown = "6";
    private static final String DEVICE_ORIENTATION_LandscapeRight = "4";
    private static final String DEVICE_ORIENTATION_LandscapeLeft = "3";
    private static final String DEVICE_ORIENTATION_FACEDOWN = "2";
    private static final String DEVICE_ORIENTATION_FACEUP = "1";
    private static final String DEVICE_ORIENTATION_UNKNOWN = "0";
    private static final int ACTION_RETSTR_GET_DEVICE_OS_VERSION = 72;
    public static final int ACTION_RETSTR_GET_THISAPP_VERSION_NAME = 18;
    private static final int ACTION_RETSTR_GET_DEVICE_TYPE = 33;
    public static final int ACTION_VOID_RESCAN_ALBUM = 6;
    public final static int ACTION_VOID_DIALOG_SHOW_WAITING = 9;
    public final static int _ACTION_VOID_CALLBACK_INTERSTITIAL_START = 119;
    public static final int ACTION_VOID_RESCAN_MEDIA_FILE = 17;
    public final static int _ACTION_RETSTR_INTERSTITIAL_READY = 118;
    public static final int _ACTION_VOID_CHECK_OFFERWALL_REWARD = 96;
    public static final int ACTION_VOID_GAME_INIT_COMPLETE = 14;
    public static final int _ACTION_RETSTR_IS_OFFERWALL_READY = 93;
    public static final int _ACTION_VOID_RICH_SHARE_PHOTO = 125;
    private static final int _ACTION_RETSTR_GET_ASSETS_FOLDER_FILES = 28;
    public final static int _ACTION_VOID_CHECK_SUBSRIPTION = 128;

    public static final int _ACTION_VOID_MOREGAME_SHOW_BUTTON = 19;
    public static final int _ACTION_VOID_MOREGAME_HIDE_BUTTON = 20;

    public final static int _ACTION_VOID_FIRST_TIME_RATE = 124;

    protected static final int _ACTION_VOID_RATE_CHECK_ONSTARTUP = 22;
    protected static final int _ACTION_VOID_RATE_PROMPT = 23;
    private final static int _ACTION_RETSTR_CHECK_NETWORK_AVAILABLE = 64;
    protected final static int _ACTION_VOID_PREPARE_ADS_FULLSCREEN = 41;
    private final static int ACTION_RETSTR_GET_UDID = 67;
    protected static final int _ACTION_VOID_MOREGAME_SHOW_DIALOG = 25;
    protected static final int _ACTION_RETSTR_GET_MOREGAME_ENABLED = 79;
    private static final int _ACTION_VOID_MOREGAME_SET_FOLDER = 24;
    private final static int _ACTION_VOID_CALLBACK_INAPP_RESTORE = 37;
    protected static final int _ACTION_RETSTR_GET_APK_SIGNATURES = 77;
    public final static int _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION = 136;
    private final static int ACTION_RETSTR_GET_MAC = 66;
    protected final static int ACTION_RETSTR_GET_DEVICE_OS_FULLNAME = 106;
    /**
     * These ids are the keys of dialogCacheMap and the cases in createDialog. Each TITLE and
     * NO_TITLE pair is built by the same createDialog branch. The pair differs only in the cache
     * slot it uses; actionShowDialog picks one depending on whether the parameter carried a title.
     */
    private static final int DIALOG_ID_YESNO_TITLE = 1;
    private static final String IAP_FILE_NAME = "productInfo.plist";
    private static final String IAP_FOLDER_PATH = "store";
    private static final int DIALOG_ID_OK_NO_TITLE = 4;
    private static final int DIALOG_ID_OK_TITLE = 3;
    private static final int DIALOG_ID_CONFIRM_QUIT = 6;
    private static final int DIALOG_ID_YESNO_NO_TITLE = 2;

    private static final int DIALOG_ID_WAITING = 5;

    private static final int ACTION_RETSTR_IOS_CACHE_PATH = 44;
    protected static final int ACTION_VOID_ADCOLONY_PLAY_VIDEO = 51;
    public static final int ACTION_VOID_CALLBACK_TALKING_START_PLAY = 47;
    public static final int _ACTION_REGISTER_NOTIFICATION = 123;
    protected static final int _ACTION_RETSTR_ADS_REALLY_VISIBLE = 57;
    protected static final int _ACTION_RETSTR_ADS_VISIBLE = 36;
    protected static final int _ACTION_RETSTR_BACK_PRESSED = 32;
    protected static final int _ACTION_RETSTR_GET_LOCALIZED_STR = 114;
    public static final int _ACTION_RETSTR_GET_SYSTEM_LOCALE = 131;
    protected static final int _ACTION_RETSTR_GET_TIME_ZONE = 111;
    /**
     * The permission protocol. The query 6000 and the request 6001 both take comma-separated
     * numeric codes that str2Permission maps to permission strings. The result of 6001 comes back
     * asynchronously under id 6002, as Y or N.
     */
    private static final int _ACTION_RETSTR_HAS_PERMISSION = 6000;
    protected static final int _ACTION_RETSTR_ISADSREMOVED = 39;
    public static final int _ACTION_RETSTR_LOCALE_COUNTRY_CODE = 134;
    protected static final int _ACTION_RETSTR_SYSTEM_UPTIME = 80;
    public static final int _ACTION_VOID_CALLBACK_ADCOLONY_REWARD = 53;
    public static final int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START = 54;
    public static final int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP = 55;
    public static final int _ACTION_VOID_CALLBACK_ADS_CLICK = 122;
    public static final int _ACTION_VOID_CALLBACK_GETUSERINFO = 10007;
    public static final int _ACTION_VOID_CALLBACK_GETUSERINFO_FAILED = 10009;
    public static final int _ACTION_VOID_CALLBACK_GETUSERINFO_SUCCESS = 10008;
    public static final int _ACTION_VOID_CALLBACK_GIFT_CODE_SUCCESS = 109;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE = 11;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_FAIL = 129;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE = 10001;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_FAILED = 10003;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_SUCCESS = 10002;
    public static final int _ACTION_VOID_CALLBACK_LOGIN = 10004;
    public static final int _ACTION_VOID_CALLBACK_LOGIN_FAILED = 10006;
    public static final int _ACTION_VOID_CALLBACK_LOGIN_SUCCESS = 10005;
    public static final int _ACTION_VOID_CALLBACK_MOREGAME_SHOW = 68;
    public static final int _ACTION_VOID_CALLBACK_OFFERWALL = 91;
    public static final int _ACTION_VOID_CALLBACK_PAUSE_SOUND = 94;
    private static final int _ACTION_VOID_CALLBACK_REQUEST_PERMISSION = 6002;
    public static final int _ACTION_VOID_CALLBACK_RESUME_SOUND = 95;
    public static final int _ACTION_VOID_CHECK_IAP_PURCHASE_FINISH = 137;
    protected static final int _ACTION_VOID_HIDE_HUAWEI_SIGNIN_BUTTON = 116;
    protected static final int _ACTION_VOID_HUAWEI_SYNC_IAP = 110;
    public static final int _ACTION_VOID_FENVABEX_CROSS_INTERSTITIAL = 135;
    private static final int _ACTION_VOID_LOCAL_NOTIFI_ADD = 50;
    private static final int _ACTION_VOID_LOCAL_NOTIFI_CLEARALL = 49;
    protected static final int _ACTION_VOID_MOREGAME_UPDATE = 21;
    protected static final int _ACTION_VOID_PLATFORM_GAME_PROMO = 7000;
    private static final int _ACTION_VOID_REQUEST_PERMISSION = 6001;
    protected static final int _ACTION_VOID_SHOW_ADS_FULLSCREEN = 42;
    protected static final int _ACTION_VOID_SHOW_HUAWEI_SIGNIN_BUTTON = 115;
    public static final int _ACTION_VOID_SHOW_OFFERWALL = 92;
    public static final int _ACTION_VOID_SHOW_SHOW_SUBSCRIPTION_INFO = 130;
    protected static final int _ACTION_VOID_VIBRATE = 117;

    /**
     * This long-side to short-side ratio is applied by start to letterbox the overlay on tall
     * screens. The short side is kept. For a 2340x1080 landscape screen the overlay width becomes
     * (int)(1080 * 1.77) = 1911, so the overlay is 1911x1080 and centred.
     */
    private static final float RATIO = 1.77f;
    /**
     * Set by start and returned by getInstance. The static entry points callbackPlatform and
     * cpp_action_retstring dereference it, so an engine call that arrives before start has run
     * throws a NullPointerException.
     */
    private static WJUtils singleInstance = null;
    /**
     * Tag from the most recent engine call through cpp_actionvoid_callback. cpp_actionvoid reuses
     * it. Dialog, permission, login, user-info and talking replies are sent to it. The starting
     * value -1 makes call_cpp_back(String) drop replies until a non-negative tag has arrived.
     */
    private static int lastCallbackTag = -1;
    /**
     * Copied from lastCallbackTag when the camera action is handled. The camera result may come
     * much later, after other actions have overwritten lastCallbackTag, and this copy keeps it
     * going to the caller that opened the camera.
     */
    private static int lastCallbackArCameraTag = -1;

    /**
     * Captured from lastCallbackTag just before requestIap runs. iapSuccess and the online
     * purchase results reply to this tag, so purchase answers stay tied to the purchase request
     * even when other calls intervene.
     */
    private static int lastIapCallbackTag = -1;
    /**
     * A full-size RelativeLayout added on top of the content view's first child. The splash, the
     * more-game UI and video players are placed in it. start may shrink and centre it on tall
     * screens.
     */
    private RelativeLayout relativeLayout;

    /**
     * Created in start with this object as its callback. It is therefore bound to the Looper of
     * the thread that calls start, and every queued action runs on that thread.
     */
    protected static Handler handler = null;
    public static WJUtilsInterface activityInterface = null;
    public static Activity activityObj = null;
    /**
     * Wall-clock times in milliseconds, stored by onResume and onPause. Nothing in this class
     * reads them, so they are available to subclasses.
     */
    protected long onResumeTime;
    protected long onPausedTime;
    /**
     * Set in onPause and cleared at the end of onResume. Because of this, the Unity foreground
     * notification is sent only after a real pause, not on the first resume after start.
     */
    private static boolean isPaused = false;


    private View splashView;
    /**
     * splashViewDelay is the minimum time the splash stays up, and splashStartTime is when it
     * appeared. hideSplashView uses both to postpone the fade. splashIsShowing makes callRating
     * delay its prompt while the splash is visible.
     */
    private static long splashViewDelay = 0L;
    private static long splashStartTime = 0L;
    private static boolean splashIsShowing = false;

    /**
     * Holds one cached Dialog for each DIALOG_ID. showDialog replaces the entry, hideDialog only
     * hides it and keeps it, and clearDialog dismisses every entry and empties the map on each
     * pause. The map is static, so entries belong to whichever activity created them.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, Dialog> dialogCacheMap = new HashMap<Integer, Dialog>();

    private String lastARDialogPromptParams;

    /**
     * Controls whether the more-game popup reports close and show events to the engine. start sets
     * it to true for Unity. For other engines it turns on only when
     * _ACTION_VOID_SET_MOREGAME_EVENT_CALLBACK_ON arrives, and nothing here turns it off again.
     */
    private boolean isMoreGameEventCallbackEnabled = false;


    /**
     * Only the exact string "2" counts as version 2. Null, empty and "0" return false early, and
     * any other value, such as "3", also gives false.
     */
    protected boolean nativeIsV2() {
        if (TextUtils.isEmpty(sNativeVersion) || "0".equals(sNativeVersion)) {
            return false;
        }

        return "2".equals(sNativeVersion);
    }

    protected String getNativeVersion() {
        return sNativeVersion;
    }

    protected boolean isNewNativeCode() {
        return sNewNativeCode;
    }




    /**
     * Sends the captured file path to the tag saved when the camera action was handled, rather
     * than to lastCallbackTag, which may have moved on while the camera was open.
     */
    private ICameraToGameCallBack mCameraToGameCallBack = new ICameraToGameCallBack() {
        @Override
        public void onSuccess(String filePath) {
            WJUtils.call_cpp_back(lastCallbackArCameraTag,filePath);
        }
    };
    /**
     * The order of steps matters. The statics are filled first, because every later step and every
     * static helper reads activityObj. The handler exists before onActivityCreate runs, so
     * subclass setup can already queue messages. MoreGame is initialised with the overlay only
     * after the overlay has been added to the view tree.
     */
    public void start(WJUtilsInterface activity) {
        singleInstance = this;
        activityInterface = activity;
        activityObj = activity.getActivity();
        if (activityInterface.isUnity()) {
            WJLog.LOGD("start...for Unity.");
        } else {
            WJLog.LOGD("start...for Cocos.");
        }

        if (activityInterface.isUnity()) {
            isMoreGameEventCallbackEnabled = true;
        }

        // Starts the OpenUDID lookup early. Until it finishes, getOpenUDID may return null, and
        // the UDID and IDFV queries then answer with an empty string.
        OpenUDID_manager.sync(activityObj);

        // Relies on the content view's first child being a FrameLayout. The cast throws otherwise.
        // The overlay is added last, so it is drawn above that child's existing views.
        FrameLayout rootView = (FrameLayout) ((ViewGroup) activityObj.findViewById(android.R.id.content)).getChildAt(0);
        relativeLayout = new RelativeLayout(activityObj);
        relativeLayout.setTag("view_frame");
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(relativeLayout);

        // Applies only to non-Unity activities on screens whose aspect ratio is at least 1.8, when
        // the meta-data flag game_adaptive_all_screen is false. In that case the overlay is cut to
        // RATIO and centred instead of filling the whole screen.
        if (!activity.isUnity() && isAllScreenDevice(activity.getActivity())) {
            boolean adaptiveAllScreen = (boolean) MetaDataUtils.getValue("game_adaptive_all_screen");
            if (!adaptiveAllScreen) {
                LogUtils.D("is all screen device.");
                DisplayMetrics point = ActivityUtils.getScreenMetrics();
                int width = point.widthPixels;
                int height = point.heightPixels;
                // The long side is shortened to RATIO times the short side. In portrait, a
                // 1080x2340 screen gives a height of (int)(1080 * 1.77) = 1911, so the overlay is
                // 1080x1911.
                if (width > height) {
                    width = (int) (height * RATIO);
                } else {
                    height = (int) (width * RATIO);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.gravity = Gravity.CENTER;
                relativeLayout.setLayoutParams(params);

            }
        }


        // From this point on, cpp_actionvoid_callback can queue messages. Before this line the
        // handler field is null and queuing would fail.
        handler = new Handler(this);

        onActivityCreate();
        // MoreGame draws its button and popup into the overlay. loadData is called once here, and
        // again whenever _ACTION_VOID_MOREGAME_UPDATE arrives.
        MoreGame.getInstance().init(getActivity(), getAbsLayout());
        MoreGame.getInstance().loadData();
        MoreGame.getInstance().setMoreGamePopListener(new MoreGamePop.IMoreGameListener() {
            @Override
            public void onDismiss() {
                // Both popup events are reported with tag 0 and an empty value. The action id
                // alone tells the engine which event happened.
                if (isMoreGameEventCallbackEnabled) {
                    WJUtils.call_cpp_back(0, "", _ACTION_VOID_CALLBACK_MOREGAME_CLOSE);
                }
            }

            @Override
            public void onShow() {
                getInterface().moregameDialogOpened();
                if (isMoreGameEventCallbackEnabled) {
                    WJUtils.call_cpp_back(0, "", _ACTION_VOID_CALLBACK_MOREGAME_SHOW);
                }
            }
        });
        GameEventStatistics.onCreate(activityObj);

        // Counts launches but stops at 2. A stored 0 or 1 is incremented and saved, and a stored 2
        // is left alone. After start the value is 1 on the first launch and 2 on every later
        // launch, so isFirstOpen is true only during the first launch.
        int openCount = SPUtils.getInstance().getInt("open_count", 0);
        if (openCount != 2) {
            SPUtils.getInstance().put("open_count", ++openCount);
        }

        FenvabexCamera.getInstance().init(getActivity());
    }

    /**
     * Compares the launch counter kept by start with 2. If called before start has ever run on
     * this install, it also returns true, because the default is 0.
     */
    protected boolean isFirstOpen() {
        return SPUtils.getInstance().getInt("open_count", 0) < 2;
    }

    public static WJUtils getInstance() {
        return singleInstance;
    }

    /**
     * Reuses the last tag, so any reply to this action goes to whichever caller last supplied a
     * tag.
     */
    public static void cpp_actionvoid(int actiontype, String value) {
        cpp_actionvoid_callback(actiontype, lastCallbackTag, value);
    }

    /**
     * Static entry point for the engine. It records the tag, puts the value into a Bundle under
     * the key param, and queues the action id as the Message's what. The action runs later in
     * handleMessage on the handler's thread, so this returns before the work is done.
     */
    public static void cpp_actionvoid_callback(int actiontype, int tag, String value) {
        lastCallbackTag = tag;
        Message msg = new Message();
        msg.what = actiontype;
        Bundle bundle = new Bundle();
        bundle.putString("param", value);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Every reply ends up here. The subclass hook may consume the reply first. Otherwise Unity
     * receives it through the activity interface, and native code through the JNI method
     * cppcallback. A -1 actiontype marks a plain reply to a tag rather than a named event.
     */
    public static void callbackPlatform(int tag, String value, int actiontype) {
        if (getInstance().onHandleCallbackToPlatform(tag, value, actiontype)) {
            return;
        }

        if (activityInterface.isUnity()) {
            activityInterface.unityCallback(tag, value, actiontype);
        } else {
            cppcallback(tag, value, actiontype);
        }
    }


    /**
     * Packs the notification name and value as "name,value" and sends it with tag -1. For example,
     * onActivityResult produces "sharePhotoCompleted," because its value is empty.
     */
    public static void callbackWithNotification(String notificationName, String value) {
        String param = notificationName + "," + value;
        callbackPlatform(-1, param, _ACTION_BACK_WITH_NOTIFICATION);
    }

    //callback to last lauch callback tag
    public static void call_cpp_back(String value) {
        // A negative tag means no engine call has supplied one yet. In that case the reply is
        // dropped instead of being sent to tag -1.
        if (lastCallbackTag >= 0) {
            callbackPlatform(lastCallbackTag, value, -1);
        }
    }

    public static void call_cpp_back(int callbackTag, String value) {
        callbackPlatform(callbackTag, value, -1);
    }

    public static void call_cpp_back(int callbackTag, String value, int actiontype) {
        callbackPlatform(callbackTag, value, actiontype);
    }


    /**
     * The synchronous query path. It runs on the caller's thread, not on the handler. The activity
     * interface is asked first, then the subclass hook, then the built-in switch. The first
     * non-null answer wins, and an id that no stage knows returns null.
     */
    public static String cpp_action_retstring(int actiontype, String value) {
        // The native version is recorded before any hook runs, so it is stored even when a hook
        // answers this query. Without a hook answer, the switch below replies N.
        if (actiontype == _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION) {
            sNativeVersion = value;
            sNewNativeCode = true;
        }

        // A non-null string from the interface short-circuits everything else, including
        // onHandleRetStringMessage, which is never consulted for that action.
        String ret = activityInterface.onBeforeHandleRetStringMessage(actiontype, value);
        if (ret != null) {
            return ret;
        }
        ret = getInstance().onHandleRetStringMessage(actiontype, value);
        if (ret != null) {
            return ret;
        }
        switch (actiontype) {
            case ACTION_RETSTR_GET_DEVICE_TYPE:
                ret = "Android";
                break;
            case ACTION_RETSTR_GET_THISAPP_VERSION_NAME:
                ret = getThisAppVersionName();
                break;
            case ACTION_RETSTR_GET_DEVICE_OS_VERSION:
                ret = Build.VERSION.RELEASE;
                break;
            case ACTION_RETSTR_GET_IFA:
                ret = "";
                break;
            case _ACTION_RETSTR_GET_PLATFORM_STORE_NAME:
                ret = getAppUmengChannel();
                break;
            case _ACTION_RETSTR_CHECK_NETWORK_AVAILABLE:
                ret = isInternetConnected() ? RET_Y : RET_N;
                break;
            case _ACTION_RETSTR_CHECK_WIFI_AVAILABLE:
                ret = isWifiConnected() ? RET_Y : RET_N;
                break;
            case _ACTION_RETSTR_GET_ADS_REAL_SIZE:
                ret = "{0,0}";
                break;
            case ACTION_RETSTR_GET_UDID:
                // getOpenUDID is read twice. A null from either read gives an empty string rather
                // than null.
                ret = OpenUDID_manager.getOpenUDID() == null ? "" : OpenUDID_manager.getOpenUDID();
                break;
            case ACTION_RETSTR_GET_MAC:
                ret = getMacSHA1();
                break;
            case ACTION_RETSTR_GET_DEVICE_MODEL:
                ret = getDeviceModel();
                break;
            case ACTION_RETSTR_GET_DEVICE_OS_FULLNAME:
                ret = "Android " + Build.VERSION.RELEASE;
                break;
            case ACTION_RETSTR_GET_COMPASSBI_STYLE_DEVICE:
                ret = getDeviceModelFullname();
                break;
            case _ACTION_RETSTR_GET_ASSETS_FOLDER_FILES:
                ret = getAssetsFolderFiles(value);
                break;
            case _ACTION_RETSTR_IS_OFFERWALL_READY:
                ret = "0";
                break;
            case ACTION_RETSTR_ADCOLONY_IS_READY:
                ret = "0";
                break;
            case ACTION_RETSTR_TEMPORARY_PATH:
                // The temporary folder comes from getSDCardPath, so this answer is null when the
                // folder cannot be found or created.
                ret = getSDCardPath("tmp/");
                break;
            case ACTION_RETSTR_GET_IDFA_ORIGINAL:
                ret = "";
                break;
            case ACTION_RETSTR_GET_IDFV_ORIGINAL: {
                String uuid = OpenUDID_manager.getOpenUDID();
                ret = uuid == null ? "" : uuid;
            }
            break;
            case _ACTION_RETSTR_GET_LOCALIZED_STR:
                ret = getStringResourceByName(value);
                break;
            case _ACTION_RETSTR_GET_SYSTEM_LANGUAGE:
                ret = Locale.getDefault().toString();
                break;
            case _ACTION_RETSTR_GET_TIME_ZONE:
                TimeZone tz = TimeZone.getDefault();
                ret = tz.getDisplayName();
                break;
            case _ACTION_RETSTR_GET_FENVABEX_CHANNEL:
                ret = LBChannel.getAppChannel();
                break;
            // An empty value, or a list that yields no entries, means there is nothing to check,
            // and the answer is Y. For "1,2" the answer is Y only when both the camera and the
            // record-audio permissions are already held.
            case _ACTION_RETSTR_HAS_PERMISSION: {
                String[] permissions = TextUtils.isEmpty(value) ? null : str2Permission(value);
                if (permissions == null || permissions.length <= 0) {
                    ret = "Y";
                } else {
                    ret = PermissionUtils.hasPermissions(activityObj, permissions) ? "Y" : "N";
                }
                break;
            }
            case _ACTION_RETSTR_GET_ANDROID_PACKAGENAME:
                ret = getPackageName();
                break;
            case _ACTION_RETSTR_GET_MOREGAME_ENABLED:
                ret = isMoreGameAvailable() ? "1" : "0";
                break;
            case _ACTION_RETSTR_GET_APK_SIGNATURES:
                ret = getApkSignatures();
                break;
            case ACTION_RETSTR_GET_DEVICE_ORIENTATION:
                ret = "0";

                break;

            case _ACTION_RETSTR_SYSTEM_UPTIME:
                // Seconds since boot, including time spent in deep sleep, found by integer
                // division. For example, 125999 ms becomes "125".
                ret = "" + SystemClock.elapsedRealtime() / 1000;
                break;
            case _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION:
                ret = RET_N;
                break;
            case _ACTION_RETSTR_GET_SYSTEM_LOCALE:
                // The default locale with underscores turned into hyphens. For example, en_US
                // becomes en-US and zh_CN becomes zh-CN.
                ret = Locale.getDefault().toString().replaceAll("_", "-");
                break;
            case ACTION_RETSTR_GET_ALBUM_PATH:
                // The value is the optional subfolder name, so an empty value asks for the
                // Pictures folder itself.
                ret = getAlbumPath(value);
                break;
            case _ACTION_RETSTR_BACK_PRESSED:
                ret = "0";
                break;
            case _ACTION_RETSTR_ADS_VISIBLE:
                ret = RET_N;
                break;
            case _ACTION_RETSTR_ADS_REALLY_VISIBLE:
                ret = RET_N;
                break;
        }

        return ret;
    }


    /**
     * Stops at the first key whose meta-data value is missing or empty, shows an alert naming that
     * key, and returns false. The return is true only when every key has a value, and it is also
     * true when no keys are passed.
     */
    protected boolean checkedKey(String... keys) {
        for (String key :
                keys) {
            String value = getMetaData(key);
            if (value == null || value.length() == 0) {

                alert("ERROR", "Please put Value \"" + key + "\" in meta-data");
                return false;
            }
        }

        return true;
    }

    /**
     * The name must match a string resource in the app's own package. getIdentifier returns 0 for
     * an unknown name, and getString then throws Resources.NotFoundException.
     */
    private static String getStringResourceByName(String stringResName) {
        String packageName = getPackageName();
        int resId = activityObj.getResources().getIdentifier(stringResName, "string", packageName);

        return activityObj.getResources().getString(resId);
    }

    /**
     * On Android 10 and later, this uses the app-specific external folder, with subFolder passed
     * as the folder type. Older versions use a folder under the shared external storage root,
     * created when it is absent. Either branch returns null when the folder cannot be obtained or
     * created.
     */
    public static String getSDCardPath(String subFolder) {
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File folder = activityObj.getExternalFilesDir(subFolder);
            if (folder != null) {
                if (folder.exists() || folder.mkdirs()) {
                    path = folder.getAbsolutePath();
                } else {
                    LogUtils.E("create folder failed.");
                }
            } else {
                LogUtils.E("external folder return null.");
            }
        } else {
            File directory = new File(Environment.getExternalStorageDirectory(), subFolder);
            if (directory.exists() || directory.mkdirs()) {
                path = directory.getAbsolutePath();
            }
        }

        return path;
    }

    /**
     * On Android 10 and later, the path lies inside the app's own Pictures folder and is not
     * created here. Earlier versions use the shared Pictures folder. A named subfolder is created
     * there when absent, and null is returned if creating it fails.
     */
    public static String getAlbumPath(String subFolder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File path;
            if (TextUtils.isEmpty(subFolder)) {
                path = activityObj.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            } else {
                path = new File(activityObj.getExternalFilesDir(Environment.DIRECTORY_PICTURES), subFolder);
            }
            if (path != null) {
                return path.getAbsolutePath();
            }
        } else {

            if (TextUtils.isEmpty(subFolder)) {
                File path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                return path.getAbsolutePath();
            } else {
                File folder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), subFolder);
                if (folder.exists() || folder.mkdirs()) {
                    return folder.getAbsolutePath();
                } else {
                    LogUtils.E("external folder return null.");
                }
            }
        }
        return null;
    }

    /**
     * Returns the literal "unknow" when the package lookup throws NameNotFoundException.
     */
    public static String getThisAppVersionName() {
        String ret = "unknow";
        try {
            ret = activityObj.getPackageManager().getPackageInfo(activityObj.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    public static String getPackageName() {
        return activityObj.getPackageName();
    }

    /**
     * Compares the long side with the short side regardless of orientation. 2340x1080 gives 2.167
     * and returns true, while 1920x1080 gives 1.778 and returns false. A missing WindowManager
     * also gives false.
     */
    private static boolean isAllScreenDevice(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        boolean result = false;
        if (wm != null) {

            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            float width = dm.widthPixels;
            float height = dm.heightPixels;
            float ratio;
            if (width > height) {
                ratio = width / height;
            } else {
                ratio = height / width;
            }
            Log.d("utils", "ratio is " + ratio);
            // The threshold 1.8 sits just above the RATIO of 1.77, so screens already at or below
            // the letterbox ratio are never resized.
            if (ratio >= 1.8f) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The internal files folder with a trailing slash, so callers can append a file name directly.
     */
    public static String getWriteablePath() {
        return activityObj.getFilesDir().getPath() + "/";
    }


    /**
     * Subclass hook for queued actions. Returning true stops handleMessage before the built-in
     * switch, which lets a subclass replace or add action handlers.
     */
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    protected String onHandleRetStringMessage(int actiontype, String str) {
        return null;
    }

    protected boolean onHandleCallbackToPlatform(int tag, String value, int actiontype) {
        return false;
    }


    /**
     * Runs on the handler's thread for each queued action. The subclass hook goes first, then the
     * built-in switch. It always returns true, so an unknown id is consumed silently.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (onHandleMessage(msg)) {
            return true;
        }

        // The param string can be null. hideSplashView queues ACTION_VOID_DIALOG_HIDE_WAITING with
        // a null value, which is why that case does not read param.
        String param = msg.getData().getString("param");
        switch (msg.what) {
            case ACTION_VOID_OPEN_URL:

                openURL(param);
                break;
            case ACTION_VOID_SENDMAIL:

                sendMail(param);
                break;

            case ACTION_VOID_UPLOAD_PHOTO_FACEBOOK:

                uploadPhotoToFacebook(param);
                break;

            case _ACTION_VOID_CANDY_STORY:

                showCandyStory(param);
                break;

            case _ACTION_VOID_SET_MOREGAME_EVENT_CALLBACK_ON:

                isMoreGameEventCallbackEnabled = true;

                break;

            // The four dialog actions share one parser in actionShowDialog. It splits the
            // pipe-separated param and picks the dialog type from msg.what.
            case ACTION_VOID_CALLBACK_DIALOG_OK:
            case ACTION_VOID_CALLBACK_DIALOG_YESNO:
            case ACTION_VOID_DIALOG_SHOW_WAITING:
            case ACTION_VOID_CALLBACK_DIALOG_3BUTTONS:
                actionShowDialog(msg.what, param);
                break;
            case ACTION_VOID_DIALOG_HIDE_WAITING: {

                hideDialog(DIALOG_ID_WAITING);
                break;
            }
            case _ACTION_VOID_REQUEST_PERMISSION: {

                // An empty param is skipped here, because str2Permission throws
                // IllegalArgumentException on an empty string.
                if (!TextUtils.isEmpty(param)) {
                    requestPermission(param);
                }
                break;
            }



            case ACTION_VOID_RESCAN_ALBUM:

                MediaScannerConnection.scanFile(activityObj, new String[]{getAlbumPath(param)}, null, null);
                break;

            case _ACTION_VOID_CALLBACK_PLAY_VIDEO:

                playVideo(param);

                break;
            case ACTION_VOID_TALKING_STOP_PLAYING:

                // Any value other than "0" passes true to stopPlaying.
                LBTalking.getInstance().stopPlaying(!param.equals("0"));
                break;
            case ACTION_VOID_TALKING_STOP_RECORD:

                LBTalking.getInstance().stopRecord();
                break;
            case ACTION_VOID_CALLBACK_TALKING_START_RECORD:

                talkingStartRecord(param);
                break;
            case ACTION_VOID_CALLBACK_TALKING_START_PLAY:

                talkingStartPlayLast(param);
                break;

            case _ACTION_VOID_GIFT_CODE_SHOW_DIALOG:

                showGiftCodeDialog(param);
                break;

            case _ACTION_VOID_CALLBACK_ARCAMERA:

                // The tag is frozen before the camera opens, so mCameraToGameCallBack replies to
                // the caller that asked for the camera.
                lastCallbackArCameraTag = lastCallbackTag;
                showCameraDialog(param);
                break;

            case _ACTION_VOID_FORPARENTS_SHOW_DIALOG:

                showForParentsDialog(param);
                break;

            case ACTION_VOID_AWARD_SHOW_DIALOG:

                showAwardDialog(param);
                break;
            // A subclass can veto the quit dialog by overriding canExitGame. The default always
            // allows it.
            case ACTION_VOID_CONFIRM_QUIT:
                if (canExitGame())
                    confirmQuit();
                break;
            case _ACTION_VOID_MOREGAME_UPDATE:

                updateMoreGameData(param);
                break;
            case _ACTION_VOID_MOREGAME_SHOW_BUTTON:

                showMoreGameButton(param);
                break;
            case _ACTION_VOID_MOREGAME_HIDE_BUTTON:

                hideMoreGameButton();
                break;

            case ACTION_VOID_SHOWINFO:

                Toast.makeText(activityObj, param, Toast.LENGTH_LONG).show();
                break;
            case _ACTION_VOID_RATE_PROMPT:

                promptForRating(param);
                break;

            case _ACTION_VOID_RATE_CHECK_ONSTARTUP:

                checkRatingOnStartup(param);
                break;


            // Adds the file to the media index so it appears in gallery apps. It also logs a
            // SaveToPhotos analytics event carrying the device model.
            case ACTION_VOID_RESCAN_MEDIA_FILE:
                MediaScannerConnection.scanFile(activityObj, new String[]{param}, null, null);

                // SaveToPhotos 事件，记录设备信息
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("device", getDeviceModel());
                MobclickAgent.onEvent(getActivity(), "SaveToPhotos", maps);
                break;

            case _ACTION_VOID_MOREGAME_SHOW_DIALOG:

                showMoreGameDialog(param);
                break;

            case ACTION_VOID_UMENG:

                umengEvent(param);

                break;
            case ACTION_IOS_SAVEPHOTO_TO_ALBUM:
                showMsgDialog(activityObj.getResources().getString(R.string.savetoalbum_msg));
                break;
            // The purchase tag must be saved before requestIap starts the purchase, so the later
            // success callback goes back to this request.
            case _ACTION_VOID_CALLBACK_INAPP_PURCHASE:
                lastIapCallbackTag = lastCallbackTag;
                requestIap(param);
                break;
            case ACTION_VOID_GAME_INIT_COMPLETE:
                gameInitComplete();
                break;
            case _ACTION_VOID_VIBRATE:
                vibrateDevice();
                break;
            case _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE:
                requestIapOnline(param);
                break;

        }

        return true;
    }

    /**
     * Recursive. When the record-audio permission is missing, it asks for it and calls itself
     * again once the permission is granted, so the recording branch runs only with the permission
     * held. A denial only shows a toast, and no reply reaches the engine.
     */
    private void talkingStartRecord(String param) {
        if (!PermissionUtils.hasPermissions(getActivity(), "android.permission.RECORD_AUDIO")) {
            PermissionUtils.with(getActivity()).runtime().permission("android.permission.RECORD_AUDIO").rationale(new RuntimeDefaultRationale()).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> strings) {
                    ToastUtils.show(R.string.failed_record_audio_permission_denied);
                }
            }).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> strings) {
                    talkingStartRecord(param);
                }
            }).start();
        } else {
            // Playback events reach the engine through call_cpp_back(String), as "started",
            // "stoped" or "haveSound", and go to lastCallbackTag at the moment each event fires.
            LBTalking.getInstance().setCallback(new LBTalking.Callback() {
                @Override
                public void onTalkingPlayingStarted() {
                    WJUtils.call_cpp_back("started");
                }

                @Override
                public void onTalkingPlayingStoped() {
                    WJUtils.call_cpp_back("stoped");
                }

                @Override
                public void onTalkingPlayingBlowed() {
                    WJUtils.call_cpp_back("haveSound");
                }
            });
            // A package name containing that fixed string starts blow detection, and param is
            // ignored. Other packages read the recording settings from param.
            if (getPackageName().contains("com.fenvabex.candycarnival")) {
                LBTalking.getInstance().startRecordForBlowCheck();
            } else {
                // The five comma-separated fields are tempo, rate, pitch, an auto-stop-and-play
                // flag (where "1" means true) and the playback volume. For example,
                // "1.0,1.0,1.2,1,0.8".
                String[] values = param.split(",");
                if (values != null && values.length > 0) {
                    float tempo = Float.parseFloat(values[0]);
                    float rate = Float.parseFloat(values[1]);
                    float pitch = Float.parseFloat(values[2]);
                    boolean autoStopAndPlay = values[3].equals("1");
                    float autoPlayVolume = Float.parseFloat(values[4]);
                    LBTalking.getInstance().startRecord(tempo, rate, pitch, autoStopAndPlay, autoPlayVolume);
                }
            }
        }
    }

    /**
     * The param is a float volume such as "0.8". A non-numeric value throws NumberFormatException.
     */
    private void talkingStartPlayLast(String param) {
        float volume = Float.parseFloat(param);
        LBTalking.getInstance().playLastRecord(volume);
    }

    /**
     * Parses the dialog parameters and routes them to the dialog builder that matches the action.
     * An empty param splits to a single empty field, which becomes an empty message with no title.
     */
    private void actionShowDialog(int what, String param) {
        String[] values = param.split("\\|");
        String dialogTitle = "", dialogMsg = "", dialogBt1 = "", dialogBt2 = "", dialogBt3 = "";
        boolean hasTitle = false;

        // 参数格式: title|message|button1|button2|button3
        if (values.length > 0) {
            try {
                // With one field, that field is the message and there is no title. With more
                // fields, the assignments run in order until the first missing index throws, and
                // the catch leaves the remaining strings empty. For example, "Save?|Keep changes"
                // gives the title "Save?", the message "Keep changes" and empty buttons.
                if (values.length == 1) {
                    dialogMsg = values[0];
                } else {
                    hasTitle = true;
                    dialogTitle = values[0];
                    dialogMsg = values[1];
                    dialogBt1 = values[2];
                    dialogBt2 = values[3];
                    dialogBt3 = values[4];
                }
            } catch (Exception e) {

            }
        }

        // The OK and YESNO actions pick the titled or untitled cache slot. The waiting dialog has
        // a single slot. The three-button dialog is built outside the cache.
        switch (what) {
            case ACTION_VOID_CALLBACK_DIALOG_OK:
                showDialog(hasTitle ? DIALOG_ID_OK_TITLE : DIALOG_ID_OK_NO_TITLE, dialogTitle, dialogMsg);
                break;
            case ACTION_VOID_CALLBACK_DIALOG_YESNO:
                showDialog(hasTitle ? DIALOG_ID_YESNO_TITLE : DIALOG_ID_YESNO_NO_TITLE, dialogTitle, dialogMsg);
                break;
            case ACTION_VOID_DIALOG_SHOW_WAITING:
                showDialog(DIALOG_ID_WAITING, dialogTitle, dialogMsg);
                break;
            case ACTION_VOID_CALLBACK_DIALOG_3BUTTONS:
                showDialog3Buttons(dialogTitle, dialogMsg, dialogBt1, dialogBt2, dialogBt3);
                break;
        }
    }

    /**
     * A grant replies Y to lastCallbackTag. A denial that includes an "always denied" permission
     * opens the settings prompt. Any other denial replies N. Both replies use the id
     * _ACTION_VOID_CALLBACK_REQUEST_PERMISSION.
     */
    private void requestPermission(String param) {
        String[] permissions = str2Permission(param);
        PermissionUtils.with(getActivity()).runtime().permission(permissions).rationale(new RuntimeDefaultRationale()).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> grantedList) {
                requestPermissionSuccess();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> deniedList) {
                // A permanently denied permission cannot be requested again at runtime, so the
                // user is sent to the system settings screen instead.
                if (PermissionUtils.hasAlwaysDeniedPermission(getActivity(), deniedList)) {
                    showSettingDialog(getActivity(), deniedList);
                } else {
                    requestPermissionFailed();
                }
            }
        }).start();
    }

    /**
     * Shows a non-cancelable dialog that lists the readable names of the denied permissions. The
     * user must choose between the settings button and cancel, and cancel replies N.
     */
    private void showSettingDialog(Activity activity, List<String> permissions) {
        List<String> permissionNames = Permission.transformText(activity, permissions);
        String message = activity.getString(R.string.msg_permission_rationale_always_failed, TextUtils.join("\n", permissionNames));
        new NoNavigationDialog.MyBuilder(activity).setCancelable(false).setTitle(R.string.dialog_title_permission_rationale).setMessage(message).setPositiveButton(R.string.dialog_button_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After returning from settings, every listed permission is checked again. Y is
                // sent only if all of them are now granted; otherwise N is sent.
                PermissionUtils.with(getActivity()).runtime().setting().onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                        if (PermissionUtils.hasPermissions(getActivity(), permissions.toArray(new String[permissions.size()]))) {
                            requestPermissionSuccess();
                        } else {
                            requestPermissionFailed();
                        }
                    }
                }).start();
            }
        }).setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissionFailed();
            }
        }).show();
    }

    /**
     * Maps the numeric codes 1 to 7 to platform permission strings, and the output has one entry
     * for each comma-separated part. For example, "1,4" gives CAMERA and WRITE_EXTERNAL_STORAGE. A
     * non-numeric part throws NumberFormatException, and an empty param throws
     * IllegalArgumentException.
     */
    public static String[] str2Permission(String param) throws NumberFormatException, IllegalArgumentException {
        if (TextUtils.isEmpty(param)) {
            throw new IllegalArgumentException("permission param is null.");
        }
        String[] permissionTypes = param.split(",");
        String[] permission = new String[permissionTypes.length];
        for (int i = 0; i < permissionTypes.length; ++i) {
            int permissionType = Integer.parseInt(permissionTypes[i]);
            switch (permissionType) {
                case 1:
                    permission[i] = "android.permission.CAMERA";
                    break;
                case 2:
                    permission[i] = "android.permission.RECORD_AUDIO";
                    break;
                case 3:
                    permission[i] = "android.permission.READ_EXTERNAL_STORAGE";
                    break;
                case 4:
                    permission[i] = "android.permission.WRITE_EXTERNAL_STORAGE";
                    break;
                case 5:
                    permission[i] = "android.permission.READ_PHONE_STATE";
                    break;
                case 6:
                    permission[i] = "android.permission.ACCESS_COARSE_LOCATION";
                    break;
                case 7:
                    permission[i] = "android.permission.ACCESS_FINE_LOCATION";
                    break;
                // A number outside 1 to 7 leaves a null entry at its position, so the array length
                // still matches the input.
                default:
                    permission[i] = null;
                    break;
            }
        }
        return permission;
    }

    protected void requestIapOnline(String param) {
    }

    /**
     * If a dialog with the same id is still showing, it is dismissed. Then a fresh dialog is built
     * with the new text, cached under the id, shown, and switched to immersive mode. A repeated
     * request therefore never stacks two dialogs of the same kind.
     */
    private void showDialog(int id, String title, String msg) {
        Dialog dialog = dialogCacheMap.get(id);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialogCacheMap.remove(dialog);
        }
        dialog = createDialog(id, title, msg);
        dialogCacheMap.put(id, dialog);
        dialog.show();
        wrapperDialog(dialog);
    }

    /**
     * Only hides the dialog. It stays in the cache until showDialog replaces it or clearDialog
     * dismisses it on the next pause.
     */
    private static void hideDialog(int id) {
        Dialog dialog = dialogCacheMap.get(id);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.hide();
            }
        }
    }

    /**
     * Called from onPause. It dismisses every cached dialog that is showing and then empties the
     * map, so no dialog survives across a pause.
     */
    private static void clearDialog() {
        Iterator<Integer> it = dialogCacheMap.keySet().iterator();
        while (it.hasNext()) {
            Integer key = it.next();
            Dialog dialog = dialogCacheMap.get(key);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogCacheMap.clear();
    }

    /**
     * Builds the dialog for an id. Yes replies "Y", and No or cancel replies "N". OK or cancel
     * replies "O". The waiting dialog sends no reply. Confirm-quit calls exitGame on yes and does
     * nothing on no. Any other id throws a RuntimeException.
     */
    private Dialog createDialog(int id, String title, String msg) {
        Dialog dialogToShow = null;
        switch (id) {
            case DIALOG_ID_YESNO_TITLE:
            case DIALOG_ID_YESNO_NO_TITLE: {
                String yesButtonText = activityObj.getApplicationContext().getString(R.string.yes_button_text);
                String noButtonText = activityObj.getApplicationContext().getString(R.string.no_button_text);
                dialogToShow = new AlertDialog.Builder(activityObj).setTitle(title).setMessage(msg).setPositiveButton(yesButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        call_cpp_back("Y");
                    }
                }).setNegativeButton(noButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        call_cpp_back("N");
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        call_cpp_back("N");
                    }
                }).setCancelable(false).create();
                break;
            }
            case DIALOG_ID_OK_TITLE:
            case DIALOG_ID_OK_NO_TITLE: {
                String okButtonText = activityObj.getApplicationContext().getString(R.string.ok_button_text);
                dialogToShow = new AlertDialog.Builder(activityObj).setTitle(title).setMessage(msg).setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        call_cpp_back("O");
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        call_cpp_back("O");
                    }
                }).setCancelable(false).create();
                break;
            }
            case DIALOG_ID_WAITING: {
                ProgressDialog dialog = new ProgressDialog(activityObj);
                dialog.setTitle(title);
                dialog.setMessage(msg);
                dialog.setIndeterminate(true);
                dialog.setCancelable(false); //true to enable it cancel with back button.
                dialog.setCanceledOnTouchOutside(false);

                dialogToShow = dialog;
                break;
            }
            // Unlike the other dialogs, confirm-quit replies nothing to the engine. Yes ends the
            // activity directly, and no simply closes the dialog.
            case DIALOG_ID_CONFIRM_QUIT: {
                dialogToShow = new AlertDialog.Builder(activityObj).setTitle(title).setMessage(msg).setPositiveButton(activityObj.getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        exitGame();
                    }
                }).setNegativeButton(activityObj.getResources().getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setCancelable(false).create();
                break;
            }
            // Only the ids used by showDialog have branches above. A new DIALOG_ID needs a case
            // here, or showDialog will throw.
            default: {
                throw new RuntimeException("unimplement createDialog Id: " + id);
            }
        }
        return dialogToShow;
    }


    protected boolean canExitGame() {
        return true;
    }

    /**
     * Notifies MobclickAgent that the process is ending before the activity finishes.
     */
    protected void exitGame() {

        MobclickAgent.onKillProcess(activityObj);
        if (activityObj != null) {
            activityObj.finish();
        }

    }


    /**
     * Reads the keys title and text from the Bundle. The message is applied only when the dialog
     * is an AlertDialog.
     */
    private static void prepareDialog(int id, Dialog dialog, Bundle args) {
        dialog.setTitle(args.getString("title"));
        if (dialog instanceof AlertDialog) {
            AlertDialog aDialog = (AlertDialog) dialog;
            aDialog.setMessage(args.getString("text"));
        }
    }

    /**
     * Posted to the handler so it can be called from any thread. "Title|Message" gives a titled
     * alert, and a single field becomes the message with a null title.
     */
    public static void showMsgDialog(final String titleAndMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String[] values = titleAndMsg.split("\\|");
                if (values.length > 1) {
                    WJUtils.alert(values[0], values[1]);
                } else {
                    WJUtils.alert(null, values[0]);
                }
            }
        });
    }

    /**
     * The param is pipe-separated. Field 1 is the image path, the optional field 2 is the share
     * text, and field 0 is not read. Everything is then handed to the generic share chooser with
     * the localized share title.
     */
    public void uploadPhotoToFacebook(String param) {
        String[] values = param.split("\\|");
        String photo = values[1];
        String shareText = values.length >= 3 ? values[2] : "";
        String shareTitle = activityObj.getApplicationContext().getString(R.string.share_title);
        shareMsg(shareTitle, "", shareText, photo);
    }

    /**
     * Sends the share through the system chooser. When imgPath names an existing file, the chooser
     * opens from the media scan callback, so the content URI returned by the scanner can be
     * attached. Otherwise the chooser opens at once. Any exception thrown synchronously shows the
     * "no app" toast.
     */
    public void shareMsg(String activityTitle, String msgTitle, String msgText, String imgPath) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            final String title = activityTitle;
            intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
            intent.putExtra(Intent.EXTRA_TEXT, msgText);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean waitMediaScanner = false;

            // A .png extension sets image/png, and any other existing file sets image/jpeg. With
            // no path the type is text/plain. A path to a missing file leaves no type and no
            // stream.
            if ((imgPath != null) && !imgPath.equals("")) {
                File f = new File(imgPath);
                if (f.exists() && f.isFile()) {
                    if (imgPath.endsWith(".png")) {
                        intent.setType("image/png");
                    } else {
                        intent.setType("image/jpeg");
                    }
                    waitMediaScanner = true;
                    MediaScannerConnection.scanFile(activityObj, new String[]{imgPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            try {

                                activityObj.startActivityForResult(Intent.createChooser(intent, title), REQUEST_CODE_SHARE_PHOTO);
                            } catch (Exception e1) {
                                String noAppCapableMsg = activityObj.getApplicationContext().getString(R.string.no_app_for_action);
                                Toast.makeText(activityObj, noAppCapableMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            } else {
                intent.setType("text/plain");
            }

            // Prevents a second chooser when the scanner callback is going to open one.
            if (!waitMediaScanner) {
                activityObj.startActivityForResult(Intent.createChooser(intent, title), REQUEST_CODE_SHARE_PHOTO);
            }

        } catch (Exception e) {
            String noAppCapableMsg = activityObj.getApplicationContext().getString(R.string.no_app_for_action);
            Toast.makeText(activityObj, noAppCapableMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a URL with ACTION_VIEW. On failure it shows a toast naming the store that was
     * targeted, falling back to the default store name.
     */
    public static void openURL(String url) {
        String notify = activityObj.getResources().getString(R.string.str_appstore_name_default);
        try {
            Intent it = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);

            // An appmarket or market prefix is replaced by this app's own details page. The app's
            // package-name suffix chooses a vendor store app to receive the intent. If no suffix
            // matches, any market handler may receive it.
            if (url.startsWith("appmarket") || url.startsWith("market")) {
                uri = Uri.parse("market://details?id=" + getPackageName());
                if (getPackageName().endsWith("huawei")) {
                    it.setPackage("com.huawei.appmarket");
                    notify = activityObj.getResources().getString(R.string.str_appstore_name_huawei);
                } else if (getPackageName().endsWith("nearme.gamecenter")) {
                    it.setPackage("com.oppo.market");
                    notify = activityObj.getResources().getString(R.string.str_appstore_name_oppo);
                } else if (getPackageName().endsWith(".mi")) {
                    it.setPackage("com.xiaomi.market");
                    notify = activityObj.getResources().getString(R.string.str_appstore_name_mi);
                } else if (getPackageName().endsWith(".vivo")) {
                    it.setPackage("com.bbk.appstore");
                    notify = activityObj.getResources().getString(R.string.str_appstore_name_vivo);
                } else if (getPackageName().endsWith(".m4399")) {
                    it.setPackage("com.m4399.gamecenter");
                    notify = activityObj.getResources().getString(R.string.str_appstore_name_4399);
                }
            }

            it.setData(uri);
            activityObj.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
            String notifyStr = String.format(activityObj.getResources().getString(R.string.str_inter_intent_failed), notify);
            Toast.makeText(activityObj.getApplicationContext(), notifyStr, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The param is "to|subject|text|attachment". An empty first field means no recipient, and any
     * missing trailing field stays null. For example, "|Hi|Body" sends no recipient, the subject
     * Hi, the text Body and no attachment.
     */
    public static void sendMail(String param) {
        String mailto = null, subject = null, text = null, attachment = null;
        String[] values = param.split("\\|");

        if (!"".equals(values[0]))
            mailto = values[0];
        if (values.length >= 2)
            subject = values[1];
        if (values.length >= 3)
            text = values[2];
        if (values.length >= 4)
            attachment = values[3];
        // A single recipient is wrapped in an array, because EXTRA_EMAIL expects a String array.
        sendMail(mailto == null ? null : new String[]{mailto}, subject, text, attachment);
    }

    /**
     * Builds the mail intent and opens a chooser titled with the localized mail title. An existing
     * attachment is first passed through the media scanner, and the chooser opens in the scan
     * callback with the scanner's URI attached. Any synchronous exception shows the "no app"
     * toast.
     */
    public static void sendMail(final String[] mailto, final String subject, final String text, final String attachment) {
        try {
            String fenvabexChannel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
            final Intent intentMail = new Intent();
            // For two specific FENVABEX_CHANNEL values with no attachment, ACTION_SENDTO is used.
            // Every other case uses ACTION_SEND.
            if ("OPPO".equals(fenvabexChannel) && attachment == null) {//OPPO 渠道 -- 无附件
                intentMail.setAction(Intent.ACTION_SENDTO);
            } else if ("XIAOMI".equals(fenvabexChannel) && attachment == null) {//小米渠道 -- 无附件
                intentMail.setAction(Intent.ACTION_SENDTO);
            }else {
                intentMail.setAction(Intent.ACTION_SEND);
            }
            if (mailto != null) {
                intentMail.putExtra(Intent.EXTRA_EMAIL, mailto);
            }
            if (subject != null) {
                intentMail.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (text != null) {
                intentMail.putExtra(Intent.EXTRA_TEXT, text);
            }
            intentMail.setType("text/plain");
            boolean waitMediaScanner = false;
            // An attachment path that does not point to an existing file is ignored. The mail is
            // then sent as text/plain without a stream.
            if (attachment != null) {
                File file = new File(attachment);
                if (file.exists() && file.isFile()) {
                    if (attachment.endsWith(".png")) {
                        intentMail.setType("image/png");
                    } else {
                        intentMail.setType("image/jpeg");
                    }

                    waitMediaScanner = true;
                    MediaScannerConnection.scanFile(activityObj, new String[]{attachment}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            intentMail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intentMail.putExtra(Intent.EXTRA_STREAM, uri);
                            try {
                                String mailTitle = activityObj.getApplicationContext().getString(R.string.mail_title);
                                activityObj.startActivity(Intent.createChooser(intentMail, mailTitle));
                            } catch (Exception e1) {
                                String noAppCapableMsg = activityObj.getApplicationContext().getString(R.string.no_app_for_action);
                                Toast.makeText(activityObj, noAppCapableMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            if (!waitMediaScanner) {
                String mailTitle = activityObj.getApplicationContext().getString(R.string.mail_title);
                activityObj.startActivity(Intent.createChooser(intentMail, mailTitle));
            }
        } catch (Exception e) {
            String noAppCapableMsg = activityObj.getApplicationContext().getString(R.string.no_app_for_action);
            Toast.makeText(activityObj, noAppCapableMsg, Toast.LENGTH_SHORT).show();
        }
    }

    protected abstract void onActivityCreate();

    protected abstract void onActivityResume();

    protected abstract void onActivityPause();

    protected abstract void onActivityStart();

    protected abstract void onActivityStop();

    /**
     * The only lifecycle method that delegates straight to its abstract hook, with no bookkeeping
     * of its own.
     */
    public void onStart() {
        onActivityStart();
    }


    public abstract void registerIap();

    public abstract void unRegisterIap();

    public abstract void registerNotification();

    protected abstract void requestIap(String iapId);

    /**
     * The product info file is store/productInfo.plist. It lives in the internal files folder, or
     * in the external app files folder for Unity. An exception while building the path, such as
     * getExternalFilesDir returning null, only logs, and the sync does not start.
     */
    protected void syncIapInfoFormServer(String serverUrl) {
        try {
            String iapFilePath = getActivity().getFilesDir().getPath() + "/" + IAP_FOLDER_PATH + "/" + IAP_FILE_NAME;
            if (activityInterface.isUnity()) {
                iapFilePath = getActivity().getExternalFilesDir(null).getPath() + "/" + IAP_FOLDER_PATH + "/" + IAP_FILE_NAME;
            }
            WJIapSync.getInstance().startSyncIapInfo(serverUrl, iapFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            WJLog.LOGE("get iapFilePath failed...");
        }
    }

    /**
     * Runs in a fixed order. It records statistics, the pause time and the paused flag; pauses
     * MoreGame and hides the rate prompt; notifies the engine; dismisses the cached dialogs; and
     * calls the subclass hook last.
     */
    public void onPause() {
        GameEventStatistics.onPause(activityObj);
        onPausedTime = System.currentTimeMillis();
        isPaused = true;
        MoreGame.getInstance().onPause();
        WJRate.hidePromptDialog();

        if (!activityInterface.isUnity()) {
            // For native engines, the value _ACTION_VOID_REMOVE_UNUSED_TEXTURES is sent as the
            // callback tag, with the value "O" and actiontype -1. Unity instead receives the
            // background event with tag 0.
            callbackPlatform(_ACTION_VOID_REMOVE_UNUSED_TEXTURES, "O", -1);
        } else {
            callbackPlatform(0, "", _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND);
        }
        // The three-button dialog and alerts are not kept in dialogCacheMap, so they are not
        // dismissed here.
        clearDialog();
        onActivityPause();
    }

    /**
     * Records statistics and the resume time first. The Unity foreground event is sent only when a
     * pause came before. isPaused is cleared only after the subclass hook and MoreGame have
     * resumed.
     */
    public void onResume() {
        GameEventStatistics.onResume(activityObj);
        onResumeTime = System.currentTimeMillis();
        // isPaused is still true here when coming back from onPause. It is false on the first
        // resume after launch, so no spurious foreground event is sent then.
        if (isPaused && activityInterface.isUnity()) {
            callbackPlatform(0, "", _UNITY_ACTION_VOID_APP_ENTER_FOREGROUND);
        }
        onActivityResume();
        MoreGame.getInstance().onResume();
        isPaused = false;

    }

    /**
     * Raises the overlay on every focus change, so views added to the root after start do not
     * cover it.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        relativeLayout.bringToFront();
    }

    public void onStop() {
        onActivityStop();

    }

    //Destory
    public void onDestroy() {
        FenvabexCamera.getInstance().destory();
        GameEventStatistics.onDestroy(activityObj);
        MoreGame.getInstance().destroy();
        // Tells the engine about shutdown under the ACTION_VOID_CONFIRM_QUIT id, while
        // activityInterface is still set. Once the two statics are cleared below, the static
        // helpers that read them throw until start runs again.
        call_cpp_back(0, "", ACTION_VOID_CONFIRM_QUIT);
        activityObj = null;
        activityInterface = null;
    }

    private void gameInitComplete() {
        hideSplashView();
    }


    /**
     * Plays a bundled sound once on the music stream. Any exception is caught and only its stack
     * trace is printed.
     */
    public void playFenvabexSound() {

        try {
            MediaPlayer mplayer = MediaPlayer.create(activityObj.getApplicationContext(), R.raw.titlesound);
            mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mplayer.start();
            // The completion listener releases the player, so each call's player frees itself once
            // the sound ends.
            mplayer.setLooping(false);
            mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * splashIsShowing is set before anything is inflated, so callRating defers its prompt even
     * while the splash is being built. A resource id of 0 or less keeps the layout's default
     * image.
     */
    public void showSplashView(int splashImageResId, boolean healthNotice, String gameCode) {
        WJLog.LOGD("showSplash");
        splashIsShowing = true;
        releaseSplashView();
        LayoutInflater layoutInflater = LayoutInflater.from(activityObj);
        splashView = layoutInflater.inflate(R.layout.fenvabex_splash_layout, null);

        TextView viewNoticeTitle = (TextView) splashView.findViewById(R.id.tv_notice_title);
        TextView viewNotice = (TextView) splashView.findViewById(R.id.tv_notice);
        TextView viewGameCode = (TextView) splashView.findViewById(R.id.tv_game_code);

        if (splashImageResId > 0) {
            ImageView imageView = (ImageView) splashView.findViewById(R.id.imageView);
            imageView.setImageResource(splashImageResId);
        }

        if (!healthNotice) {
            viewNotice.setVisibility(View.GONE);
            viewNoticeTitle.setVisibility(View.GONE);
        }
        // The game code text is replaced only when a real code is passed. An empty string or the
        // "****" placeholder leaves the layout's own text.
        if (!TextUtils.isEmpty(gameCode) && !"****".equals(gameCode)) {
            viewGameCode.setText(gameCode);
        }

        relativeLayout.addView(splashView);
        splashView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The 3000 ms minimum is measured from here. hideSplashView uses it to keep the splash up
        // for at least that long.
        splashViewDelay = 3000L;
        splashStartTime = System.currentTimeMillis();
    }

    /**
     * Waits out the remaining minimum time and then closes the splash. Unity removes it at once,
     * while other engines fade it out.
     */
    public void hideSplashView() {
        WJLog.LOGD("hideSplash start");
        // Shown at time t and hidden at t+1200 gives a delay of 3000-1200 = 1800 ms. Once more
        // than 3000 ms have passed, the delay is negative, and the runnable runs as soon as the
        // queue reaches it.
        long time = splashViewDelay - (System.currentTimeMillis() - splashStartTime);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no splash view, the queued hide-waiting action closes any waiting dialog,
                // and the splash is marked closed. It goes through the handler with a null value,
                // which that case never reads.
                if (splashView == null) {
                    WJUtils.cpp_actionvoid(ACTION_VOID_DIALOG_HIDE_WAITING, null);
                    onSplashClosed();
                } else if (activityInterface.isUnity()) {
                    releaseSplashView();
                    onSplashClosed();
                } else {
                    splashView.clearAnimation();
                    AlphaAnimation ani = new AlphaAnimation(1.0f, 0.0f);//透明,看的见-->透明,看不见
                    // A 500 ms fade. The view is released and splashIsShowing is cleared only in
                    // onAnimationEnd, so callRating keeps deferring until the fade has finished.
                    ani.setDuration(500);
                    ani.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            releaseSplashView();
                            onSplashClosed();
                        }
                    });
                    splashView.startAnimation(ani);
                }
            }
        }, time);
    }

    private void onSplashClosed() {
        WJLog.LOGD("hideSplash complete");
        splashIsShowing = false;
    }

    /**
     * The view is made invisible and the reference dropped. It stays in the overlay's child list,
     * just hidden.
     */
    private void releaseSplashView() {
        if (splashView != null) {
            splashView.setVisibility(View.INVISIBLE);
            splashView = null;
        }
    }

    /**
     * Uses the cached confirm-quit slot, so a repeated back request replaces the open dialog
     * instead of stacking another one.
     */
    private void confirmQuit() {
        showDialog(DIALOG_ID_CONFIRM_QUIT, activityObj.getResources().getString(R.string.quit_dialog_title), activityObj.getResources().getString(R.string.quit_dialog_text));
    }


    /**
     * Draws an opaque rounded rectangle, with pixels as the corner radius, onto a transparent
     * ARGB_8888 bitmap of the same size. Returns null for a null input.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle already painted, so the
        // image is clipped to rounded corners and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * "a/b/c.png" gives "c.png". With no slash, lastIndexOf returns -1, and the whole string is
     * returned.
     */
    public static String getUrlFileName(String url) {
        int slashIndex = url.lastIndexOf('/');
        return url.substring(slashIndex + 1);
    }

    public static String readSharedPreferences(String key) {
        return readSharedPreferences(key, "");
    }

    /**
     * Every value lives in the private "userdatas" preferences file and is stored as a String,
     * including the values written through the int helpers.
     */
    public static String readSharedPreferences(String key, String defValue) {
        SharedPreferences datas = activityObj.getSharedPreferences("userdatas", Context.MODE_PRIVATE);
        return datas.getString(key, defValue);
    }

    /**
     * Reads the stored string and parses it. A missing, empty or non-numeric value returns
     * defValue unchanged.
     */
    public static int readSharedPreferencesInt(String key, int defValue) {
        SharedPreferences datas = activityObj.getSharedPreferences("userdatas", Context.MODE_PRIVATE);
        String value = datas.getString(key, "");
        if (!"".equals(value)) {
            try {
                defValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }
        return defValue;
    }

    /**
     * commit() writes synchronously on the calling thread before returning.
     */
    public static void writeSharedPreferences(String key, String value) {
        SharedPreferences datas = activityObj.getSharedPreferences("userdatas", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = datas.edit();
        dataEditor.putString(key, value);
        dataEditor.commit();
    }

    public static void writeSharedPreferencesInt(String key, int value) {
        writeSharedPreferences(key, String.valueOf(value));
    }

    /**
     * Expects seven comma-separated fields: x, y, w, h, a colour character, an app id and a
     * default URL. A short list throws ArrayIndexOutOfBoundsException.
     */
    public static void showMoreGameButton(String param) {
        String[] values = param.split(",");

        int x = Integer.parseInt(values[0]);
        int y = Integer.parseInt(values[1]);
        int w = Integer.parseInt(values[2]);
        int h = Integer.parseInt(values[3]);

        // Only the first character of the colour field is kept.
        char color = values[4].charAt(0);
        String thisAppId = values[5];

        String defUrl = values[6];

        showMoreGameButton(x, y, w, h, thisAppId, defUrl, color);
    }
    public static boolean isMoreGameAvailable() {
        return MoreGame.getInstance().isMoreGameAvailable();
    }
    /**
     * Only the position and size reach MoreGame. The app id, default URL and colour are accepted
     * but not passed on.
     */
    public static void showMoreGameButton(int x, int y, int w, int h,
                                          String thisAppId, String defUrl, char color) {
        MoreGame.getInstance().showMoreGameButton(x, y, w, h);
    }
    public static void hideMoreGameButton() {
        MoreGame.getInstance().hideMoreGameButton();
    }
    protected abstract String getPlatformMoreGameUrl();
    /**
     * The param is ignored. The more-game data is reloaded as it was in start.
     */
    public void updateMoreGameData(String param) {
        MoreGame.getInstance().loadData();
    }

    protected String getGAID(Context context) {
        return "";
    }





    /**
     * The SIM operator code from TelephonyManager. It is empty when there is no telephony service
     * or the operator is null.
     */
    public static String getMNC() {
        TelephonyManager telManager = (TelephonyManager) activityObj
                .getSystemService(Context.TELEPHONY_SERVICE);
        String MNC;
        if (telManager == null) {
            MNC = "";
        } else {
            MNC = telManager.getSimOperator();
            if (MNC == null) {
                MNC = "";
            }
        }
        return MNC;
    }

    /**
     * True only when the stored flag parses to exactly 1. setPurchasedAnything writes 1 or 0.
     */
    public static boolean isPurchasedAnything() {
        return WJUtils.readSharedPreferencesInt("purchasedFlag", 0) == 1;
    }
    public static void setPurchasedAnything(boolean b) {
        WJUtils.writeSharedPreferencesInt("purchasedFlag", b ? 1 : 0);
    }

    public static void showMoreGameDialog(String param) {
        MoreGame.getInstance().showMoreGamePop();
    }
    /**
     * True only when there is an active network that reports itself connected. Any exception from
     * the lookup gives false instead of propagating.
     */
    @SuppressLint("MissingPermission")
    public static boolean isInternetConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) activityObj.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = null;
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Same check as isInternetConnected, with the extra condition that the active network's type
     * is wifi.
     */
    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) activityObj.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = null;
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Reads comma-separated fields 2 and 3: the rating URL, and whether to ask again after an app
     * update ("1" means yes). Fields 0 and 1 are not read. For example, "a,b,url,1" uses url and
     * true. The dialog title is empty, and the text comes from resources.
     */
    private static void callRating(String param, final boolean prompt) {
        String[] values = param.split(",");

        String title = "";
        String text = activityObj.getResources().getString(R.string.rate_dialog_text);

        String rateUrl = values[2];
        boolean newVersionRateAgain = "1".equals(values[3]);

        final WJRate rate = WJRate.sharedRate(activityObj, title, text, rateUrl, newVersionRateAgain);

        // While the splash is visible, the prompt or startup check runs 2000 ms later on the
        // handler, so it does not appear over the splash.
        if (splashIsShowing) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (prompt) {
                        rate.promptForRating();
                    } else {
                        rate.checkRatingOnStartup();
                    }
                }
            }, 2000);
        } else {
            if (prompt) {
                rate.promptForRating();
            } else {
                rate.checkRatingOnStartup();
            }
        }
    }

    public static void promptForRating(String param) {
        callRating(param, true);
    }

    public static void checkRatingOnStartup(String param) {
        callRating(param, false);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Prefixes the manufacturer unless the model already starts with it, and the comparison is
     * case-sensitive. For example, manufacturer Acme with model X1 gives "Acme X1", while model
     * "Acme X1" stays as it is.
     */
    public static String getDeviceModelFullname() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }

        return model;
    }

    public String onBackKeyPressed() {
        return "0";
    }

    /**
     * Static entry point for the engine. It returns "0" when start has not run; otherwise it
     * returns the instance's onBackKeyPressed, which subclasses may override.
     */
    public static String onBackPressed() {
        return singleInstance != null ? singleInstance.onBackKeyPressed() : "0";
    }

    /**
     * Button 1 is always added and replies "1". Buttons 2 (neutral) and 3 (negative) are added
     * only when their text is non-empty, and reply "2" and "3". The dialog is not cached, so
     * showDialog and clearDialog do not manage it.
     */
    private void showDialog3Buttons(String dialogTitle, String dialogMsg, String dialogBt1, String dialogBt2, String dialogBt3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityObj).setTitle(dialogTitle).setMessage(dialogMsg).setCancelable(false).setPositiveButton(dialogBt1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                call_cpp_back("1");
            }
        });
        if (!TextUtils.isEmpty(dialogBt2)) {
            builder.setNeutralButton(dialogBt2, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    call_cpp_back("2");
                }
            });
        }

        if (!TextUtils.isEmpty(dialogBt3)) {
            builder.setNegativeButton(dialogBt3, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    call_cpp_back("3");
                }
            });

            // The cancel listener exists only when a third button does, and it replies "3", as if
            // that button had been pressed.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    call_cpp_back("3");
                }
            });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        wrapperDialog(alertDialog);
    }

    // immersive full screen
    private static void wrapperDialog(Dialog dialog) {
        try {
            View decorView = dialog.getWindow().getDecorView();
            // The immersive sticky flags hide the navigation bar on KitKat and later. Any
            // exception, such as a missing window, is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
            WJLog.LOGD("dialog window full failed.");
        }

    }

    /**
     * The param is "path|ext". The return value is every file name in that asset folder ending
     * with ext, each followed by "|". For example, a.png, b.jpg and c.png with ".png" give
     * "a.png|c.png|". An IOException returns an empty string.
     */
    private static String getAssetsFolderFiles(String param) {
        String[] values = param.split("\\|");
        String path = values[0];
        String ext = values[1];

        AssetManager assets = activityObj.getAssets();
        String[] files;
        try {
            files = assets.list(path);
        } catch (IOException e) {
            return "";
        }

        final StringBuilder sb = new StringBuilder();
        // Matching is a plain case-sensitive endsWith, so ".PNG" files do not match ".png".
        for (String f : files) {
            if (f.endsWith(ext))
                sb.append(f).append("|");
        }
        return sb.toString();
    }

    public void showInnerWebView(String url, String title) {
        showInnerWebView(url, title, 0, null);
    }
    public void showInnerWebView(String url, String title, int actionTag, WJAwardDialog.Callback callback) {
        WJLog.LOGD("show inner webview:" + title + ", " + url);
        WJAwardDialog.show(activityObj, url, title, actionTag, callback);
    }

    /**
     * A single field is opened as the URL itself. "appId|url" gets query parameters appended: app
     * id, platform, OpenUDID, hashed MAC and language. "?" is used when the URL has no query yet,
     * and "&" otherwise.
     */
    public void showAwardDialog(String param) {
        String dialogTitle = activityObj.getApplicationContext().getString(R.string.award_dialog_title);
        String[] values = param.split("\\|");
        if (values.length == 1) {
            //直接打开活动
            showInnerWebView(param, dialogTitle);
        } else {
            String appId = values[0];
            String url = values[1];
            String platform = getPlatformName();
            String udid = OpenUDID_manager.getOpenUDID();
            String mac = getMacSHA1();

            StringBuilder sbUrl = new StringBuilder(url);
            // Decides whether the appended parameters start a new query string or extend an
            // existing one.
            if (url.indexOf('?') < 0) {
                sbUrl.append("?");
            } else {
                sbUrl.append("&");
            }
            sbUrl.append("appId=").append(appId);
            sbUrl.append("&platform=").append(platform);
            sbUrl.append("&likeInfo.udid=").append(udid);
            sbUrl.append("&likeInfo.mac=").append(mac);
            sbUrl.append("&lang=").append(Locale.getDefault().getLanguage());

            showInnerWebView(sbUrl.toString(), dialogTitle);
        }

    }

    public void showGiftCodeDialog(String param) {
        WJGiftCodeDialog.show(activityObj);
    }

    /**
     * The param "appId|url" gets appId, devicetype (the platform name) and os_lang appended, using
     * "?" or "&" depending on whether the URL already has a query.
     */
    public void showForParentsDialog(String param) {
        String[] values = param.split("\\|");
        String appId = values[0];
        String url = values[1];
        String platform = getPlatformName();
        String osLang = Locale.getDefault().getLanguage();

        StringBuilder sbUrl = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sbUrl.append("?");
        } else {
            sbUrl.append("&");
        }
        sbUrl.append("appId=").append(appId);
        sbUrl.append("&devicetype=").append(platform);
        sbUrl.append("&os_lang=").append(osLang);

        String forParentsTitle = activityObj.getApplicationContext().getString(R.string.for_parents_title);
        showInnerWebView(sbUrl.toString(), forParentsTitle);
    }

    /**
     * The close callback reports _ACTION_VOID_CALLBACK_CANDY_STORY_CLOSED with tag 0, so the
     * engine learns that the web view closed no matter which tag opened it.
     */
    public void showCandyStory(String param) {
        String candyStoryTitle = activityObj.getApplicationContext().getString(R.string.candy_story_title);
        showInnerWebView(param, candyStoryTitle, _ACTION_VOID_CANDY_STORY, new WJAwardDialog.Callback() {
            @Override
            public void onClose(int actionTag) {
                WJUtils.call_cpp_back(0, "", _ACTION_VOID_CALLBACK_CANDY_STORY_CLOSED);
            }
        });
    }

    public void onAttachFragment(Fragment fragment) {

    }
    public void showCameraDialog(String param) {
        FenvabexCamera.getInstance().showCamera(param,mCameraToGameCallBack);
    }

    /**
     * Any result for the share request code, including a cancelled chooser, sends the
     * sharePhotoCompleted notification. resultCode is not checked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SHARE_PHOTO) {
            callbackWithNotification("sharePhotoCompleted", "");
        }
    }

    public Activity getActivity() {

        return activityObj;
    }

    public WJUtilsInterface getInterface() {
        return activityInterface;
    }

    public boolean isAppPaused() {
        return isPaused;
    }

    /**
     * True only for exactly SCREEN_ORIENTATION_LANDSCAPE as the requested orientation. Sensor or
     * reverse landscape requests give false.
     */
    public static boolean isLandscape() {
        return activityObj.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }


    /**
     * Width and height of the default display, read through the deprecated Display getters.
     */
    public static Point getScreenSize() {
        Display dm = activityObj.getWindowManager().getDefaultDisplay();
        int w = dm.getWidth();
        int h = dm.getHeight();
        // For one exact model string, the heights 600 and 1024 are reduced by 20 pixels. Any other
        // height is left unchanged.
        if ("Kindle Fire".equals(getDeviceModel())) {
            if (h == 600)
                h = 580;
            else if (h == 1024)
                h = 1004;
        }
        return new Point(w, h);
    }

    /**
     * The flag is stored before the engine is told, so isPurchasedAnything is already true when
     * the engine handles the callback.
     */
    public static void iapSuccess(String sku) {
        setPurchasedAnything(true);
        call_cpp_back(lastIapCallbackTag, sku, _ACTION_VOID_CALLBACK_INAPP_PURCHASE);
    }

    public static void iapOnlineSuccess(String param) {
        setPurchasedAnything(true);
        call_cpp_back(lastIapCallbackTag, param, _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_SUCCESS);
    }

    public static void iapOnlineFailed(String param) {
        call_cpp_back(lastIapCallbackTag, param, _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_FAILED);
    }

    /**
     * Login and user-info results use lastCallbackTag rather than the purchase tag, so they go to
     * the most recent engine caller.
     */
    public static void loginSuccess(String param) {
        call_cpp_back(lastCallbackTag, param, _ACTION_VOID_CALLBACK_LOGIN_SUCCESS);
    }

    public static void loginFailed(String param) {
        call_cpp_back(lastCallbackTag, param, _ACTION_VOID_CALLBACK_LOGIN_FAILED);
    }

    public static void getUserInfoSuccess(String param) {
        call_cpp_back(lastCallbackTag, param, _ACTION_VOID_CALLBACK_GETUSERINFO_SUCCESS);
    }

    public static void getUserInfoFailed(String param) {
        call_cpp_back(lastCallbackTag, param, _ACTION_VOID_CALLBACK_GETUSERINFO_FAILED);
    }

    /**
     * Both permission outcomes use the same action id and differ only in the value, Y or N.
     */
    private void requestPermissionSuccess() {
        call_cpp_back(lastCallbackTag, "Y", _ACTION_VOID_CALLBACK_REQUEST_PERMISSION);
    }

    private void requestPermissionFailed() {
        call_cpp_back(lastCallbackTag, "N", _ACTION_VOID_CALLBACK_REQUEST_PERMISSION);
    }


    public RelativeLayout getAbsLayout() {
        return relativeLayout;
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     **/
    public static int px2dip(Context context, float pxValue) {
        // 100 px at density 3.0 gives 33.33 + 0.5, truncated to 33.
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be deleted, returning false and
     * leaving the rest in place. A plain file is simply deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


    /**
     * Implemented in the native library. callbackPlatform uses it to deliver non-Unity replies.
     */
    private static native void cppcallback(int callbackTag, String value, int actionTag);

    /**
     * Native implementation, which lets Java code ask the engine for a string by action id.
     */
    public static native String javaActionRetString(int actionId, String param);


    public static void alert(final String title, final String message) {
        alert(activityObj, title, message);
    }

    /**
     * Runs on the UI thread of activityObj, which also supplies the builder and the OK text. The
     * context argument is not read.
     */
    public static void alert(Context context, final String title, final String message) {
        activityObj.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String okButtonText = activityObj.getApplicationContext().getString(R.string.ok_button_text);

                AlertDialog.Builder bld = new AlertDialog.Builder(activityObj);
                bld.setTitle(title);
                bld.setMessage(message);
                bld.setNeutralButton(okButtonText, null);
                AlertDialog alertDialog = bld.create();
                alertDialog.show();
                wrapperDialog(alertDialog);
            }
        });
    }

    /**
     * Returns the SHA-1 of the raw MAC bytes as 40 lowercase hex characters. It is empty when the
     * wifi service, the connection info or the MAC is missing, or when SHA-1 is not available.
     */
    @SuppressLint("MissingPermission")
    public static String getMacSHA1() {
        WifiManager wifi = (WifiManager) activityObj.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "";
        }
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null) {
            return "";
        }
        String macSha1Str = "";
        String mac = info.getMacAddress();

        if (mac == null || mac.length() == 0) {
            return macSha1Str;
        }

        // The colon-free lowercase string is then read two characters at a time into bytes.
        mac = mac.replaceAll(":", "").toLowerCase(); //e4:8b:7f:d9:7b:ac -->e48b7fd97bac
        byte[] macBytes = new byte[mac.length() / 2];

        // Each pair of hex digits becomes one byte, so a 12-character MAC fills 6 bytes.
        for (int i = 0, c = mac.length(); i <= c - 2; i += 2) {
            macBytes[i / 2] = (byte) Integer.parseInt(mac.substring(i, i + 2), 16);       //e4 8b 7f d9 7b ac <--
        }
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(macBytes);

            final byte[] result = sha1.digest();
            final int len = result.length;
            final StringBuilder sb = new StringBuilder(len * 2);
            for (int i = 0; i < len; i++) {
                String shex = Integer.toString(result[i] & 0xff, 16);//result[i] -> int
                // Pads single-digit bytes so every byte takes two characters. For example, 0x0a
                // gives "a", which becomes "0a".
                if (shex.length() == 1) {
                    sb.append('0');
                }
                sb.append(shex);
            }
            return sb.toString();
        } catch (final NoSuchAlgorithmException e) {
            return macSha1Str;
        }
    }
    //震动设备
    @SuppressLint("MissingPermission")
    public static void vibrateDevice() {
        // Vibrates for 500 ms.
        Vibrator vibrator = (Vibrator) activityObj.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    /**
     * Tries the key as a string first, then as an int. It returns an empty string when the key is
     * absent, when the app has no meta-data, or when the package lookup fails.
     */
    public static String getMetaData(String key) {
        String result = "";

        ApplicationInfo info = null;
        try {
            info = activityObj.getPackageManager().getApplicationInfo(
                    activityObj.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {

            return result;
        }

        if (info.metaData == null) {
            result = "";
        } else {
            // An integer meta-data value reads as null through getString, so it falls back to
            // getInt. An int stored as -1 cannot be told apart from a missing key and gives an
            // empty string.
            result = info.metaData.getString(key);
            if (result == null){
                int resultInt = info.metaData.getInt(key,-1);
                if (resultInt != -1){
                    result = String.valueOf(resultInt);
                }else {
                    result ="";
                }

            }
        }
        return result;
    }

    /**
     * Int values only. For example, 5 gives "5", while a missing key, or -1, gives an empty
     * string.
     */
    public static String getMetaDataIntString(String key) {
        String s = "";

        ApplicationInfo info = null;
        try {
            info = activityObj.getPackageManager().getApplicationInfo(
                    activityObj.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return s;
        }

        if (info.metaData == null) {
            s = "";
        } else {
            int resultInt = info.metaData.getInt(key,-1);
            s = resultInt != -1 ? String.valueOf(resultInt) : "";
        }
        return s;
    }

    /**
     * Returns the supplied default when the lookup fails, when there is no meta-data, or when the
     * key is absent.
     */
    public static int getMetaDataInt(String key, int defaultValue) {
        ApplicationInfo info = null;
        try {
            info = activityObj.getPackageManager().getApplicationInfo(
                    activityObj.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {

            return defaultValue;
        }

        if (info.metaData != null) {
            defaultValue = info.metaData.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * A lone key logs an event whose value is the device model. "key,a,b" logs a map of device,
     * event1=a and event2=b.
     */
    public static void umengEvent(String param) {
        String[] values = param.split(",");
        String key = values[0];
        String device = getDeviceModel();
        if (values.length == 1) {
            MobclickAgent.onEvent(activityObj, key, device);
        } else {
            // 记录设备信息
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("device", getDeviceModel());
            int c = values.length;
            for (int i = 1; i < c; ++i)
                maps.put("event" + i, values[i]);

            MobclickAgent.onEvent(activityObj, key, maps);
        }
    }

    /**
     * Joins eventId and a non-empty value with a comma, so the single-string overload splits them
     * back into the key and the event fields.
     */
    public static void umengEvent(String eventId, String value) {
        if (value == null || value.length() == 0)
            umengEvent(eventId);
        else
            umengEvent(eventId + "," + value);
    }

    /**
     * True for an exact match with any of the seven listed model strings.
     */
    public static boolean isFire89() {
        String model = getDeviceModel();
        return model.equals("KFJWI") || model.equals("KFJWA")
                || model.equals("KFAPWA") || model.equals("KFAPWI")
                || model.equals("KFTHWA") || model.equals("KFTHWI")
                || model.equals("KFSOWI");
    }
    public static boolean isFireKFJWI() {
        String model = getDeviceModel();
        return model.equals("KFJWI");
    }

    /**
     * Concatenates the hex character form of every signing certificate. It is empty when the
     * package lookup fails.
     */
    private static String getApkSignatures() {
        Signature[] signatures = null;
        try {
            PackageInfo info = activityObj.getPackageManager().getPackageInfo(activityObj.getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Signature s : signatures) {
            sb.append(s.toCharsString());
        }
        return sb.toString();
    }

    /**
     * Reads the UMENG_CHANNEL meta-data through getMetaData, so the result is an empty string when
     * the key is absent.
     */
    public static String getAppUmengChannel() {
        return getMetaData("UMENG_CHANNEL");
    }

    public static String getAppFenvabexChannel() {
        return LBChannel.getAppChannel();
    }


    public abstract String getStoreName();

    public abstract void extractObbFile();

    public abstract String getPlatformName();

    /**
     * Inside WJUtils, the plain name Math refers to this nested class and no longer to
     * java.lang.Math.
     */
    public static class Math {

        // return value is the point.
        public static PointF linesIntersectPoint(PointF A, PointF B,
                                                 PointF C, PointF D) {
            // Evaluates A + s * (B - A), where s is the parameter along AB found by lineIntersect.
            // Returns null for parallel lines or a zero-length segment.
            PointF ST = new PointF();
            PointF result;
            if (lineIntersect(A, B, C, D, ST)) {
                result = new PointF();
                result.x = A.x + ST.x * (B.x - A.x);
                result.y = A.y + ST.x * (B.y - A.y);
            } else {
                result = null;
            }
            return result;
        }

        /**
         * The segments meet only when both parameters lie in [0, 1]. For example, A(0,0) B(2,2)
         * and C(0,2) D(2,0) give s = t = 0.5, which is the point (1,1).
         */
        public static boolean linesSegmentIntersect(PointF A, PointF B,
                                                    PointF C, PointF D) {
            PointF ST = new PointF();
            return lineIntersect(A, B, C, D, ST)
                    && ST.x >= 0 && ST.x <= 1
                    && ST.y >= 0 && ST.y <= 1;
        }


        /**
         * Fills ST with s, the parameter along AB, and t, the parameter along CD, from the 2D
         * cross products. Returns false when either segment has zero length.
         */
        public static boolean lineIntersect(PointF A, PointF B,
                                            PointF C, PointF D, PointF ST) {
            if ((A.x == B.x && A.y == B.y) || (C.x == D.x && C.y == D.y)) {
                // degenerate segment
            } else {
                float BAx = B.x - A.x;
                float BAy = B.y - A.y;
                float DCx = D.x - C.x;
                float DCy = D.y - C.y;
                float ACx = A.x - C.x;
                float ACy = A.y - C.y;

                // Traced with the example above: BA=(2,2), DC=(2,-2), AC=(0,-2). This gives denom
                // = -2*2 - 2*2 = -8, ST.x = -4 and ST.y = -4, so both parameters are 0.5 after the
                // division.
                float denom = DCy * BAx - DCx * BAy;

                ST.x = DCx * ACy - DCy * ACx;
                ST.y = BAx * ACy - BAy * ACx;

                // A zero denominator means the lines are parallel. They are treated as collinear
                // when either numerator is also zero, and true is returned with ST left undivided.
                if (denom == 0) {
                    if (ST.x == 0 || ST.y == 0) {
                        // collinear
                        return true;
                    } else {
                        // parallel
                        return false;
                    }
                }

                ST.x /= denom;
                ST.y /= denom;

                return true;

            }
            return false;
        }
    }

    public static void onGiftCodeSuccess(String code) {
        callbackPlatform(0, code, _ACTION_VOID_CALLBACK_GIFT_CODE_SUCCESS);
    }

    public void requestIapServerValidation(String param) {
    }

    /**
     * The param is "video|skip image|x,y,w,h|x,y,w,h". The player is added to the overlay and
     * removed again in onPlayCompleted.
     */
    protected void playVideo(String param) {
        String[] values = param.split("\\|");

        String videoPath = values[0];
        String skipButtonPath = values[1];
        Rect skipButtonFrame = parseRectString(values[2]);
        Rect videoFrame = parseRectString(values[3]);

        WJMoviePlayer player = new WJMoviePlayer(getActivity());
        getAbsLayout().addView(player);

        // A video frame of zero width means full screen. Any other width uses the given frame.
        if (videoFrame.width() != 0)
            player.setFrame(videoFrame);
        else
            player.setFullScreen();

        player.play(videoPath, this);
        WJLog.LOGD("playVideoparam: " + param);

        // The skip button appears only when an image path is given and the button frame has a
        // positive width.
        if (skipButtonPath.length() > 0 && skipButtonFrame.width() > 0) {
            player.showSkipButtonOnClick(skipButtonPath, skipButtonFrame);
        }

    }

    /**
     * Tells the engine that playback finished, then releases the player and removes it from the
     * overlay.
     */
    @Override
    public void onPlayCompleted(WJMoviePlayer player) {
        callbackPlatform(0, "", _ACTION_VOID_CALLBACK_PLAY_VIDEO);

        player.releasePlayer();

        getAbsLayout().removeView(player);

    }

    /**
     * "x,y,w,h" becomes a Rect whose right and bottom edges are x+w and y+h. For example,
     * "10,20,100,50" gives Rect(10, 20, 110, 70).
     */
    public static Rect parseRectString(String rectString) {
        String[] values = rectString.split(",");
        int x = Integer.parseInt(values[0]);
        int y = Integer.parseInt(values[1]);
        int w = Integer.parseInt(values[2]);
        int h = Integer.parseInt(values[3]);

        return new Rect(x, y, x + w, y + h);
    }



    /**
     * Listener type whose method has the parameters of an activity's runtime permission result.
     */
    public interface IRequestPermissionsCallBack {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

}
