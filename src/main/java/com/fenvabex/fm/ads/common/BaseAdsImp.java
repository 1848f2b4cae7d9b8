/*
 * Shared base for ad formats: it holds the host activity, screen-derived default ad sizes, app and
 * position ids, and a list of event listeners. Subclasses report lifecycle steps through event(),
 * which passes each event to every listener. The listener added in init keeps the isCached and
 * isShowNow flags and updates the exposure counter for non-reward interstitials. Interstitial
 * views are shown as windows through the activity's WindowManager, with full-screen layout params
 * built on first use. position() is called from the constructor, so subclasses must answer it
 * without relying on their own fields.
 */
package com.fenvabex.fm.ads.common;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvabex.fm.R;
import com.fenvabex.fm.ads.enums.EventEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;
import com.fenvabex.fm.utils.AdUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdsImp implements IBehavior, IAdsLifeCycle {

    private final String TAG = getClass().getSimpleName();

    private Activity mHostActivity;

    private ViewGroup mRootViewGroup;

    /**
     * Listeners are called in insertion order; the state-keeping listener registered in init comes
     * before any added later.
     */
    private List<IEventListener> mAdEventListeners = new ArrayList<>();

    /**
     * Created on the main looper by getHANDLER only when first asked for; onDestroy clears its
     * queue only if it was ever created.
     */
    private Handler HANDLER = null;

    private String posId;
    private String appId;

    /**
     * Comma-separated action parameter set through param(String); bannerIsTop reads its third
     * field.
     */
    private String mActionParam;
    protected boolean isCached;
    protected boolean isShowNow;
    private boolean isRewardAd;

    // 展示器
    private WindowManager mInterDisplayer;
    /**
     * Built together with mInterDisplayer on the first getInterDisplayer call; showAdByDisplayer
     * passes it to addView after that call.
     */
    private WindowManager.LayoutParams mDisplayerLP;
    /**
     * The view currently added to the window manager, or null; closeAdByDisplayer removes it only
     * when it is set.
     */
    private View mViewCache;

    private ICounter counter;

    // 屏幕宽高（像素）
    private int mScreenWidth;
    private int mScreenHeight;
    // 广告默认宽高（像素）
    private int mDefaultWidth;
    private int mDefaultHeight;

    public BaseAdsImp(@NonNull Activity activity) {
        mHostActivity = activity;
        // Taken from ExposureCounterImp.getInstance(), the same source interIsCDFinish reads the
        // last show time from.
        counter = ExposureCounterImp.getInstance();
        // This runs the subclass's position() before the subclass's own fields are set. VIDEO
        // positions are marked as reward ads, so their exposures and closes skip the counter.
        if (position() == PositionEnum.VIDEO) setRewardAd(true);
        init();
    }

    public boolean isRewardAd() {
        return isRewardAd;
    }

    public void setRewardAd(boolean rewardAd) {
        isRewardAd = rewardAd;
    }

    protected int getScreenWidth() {
        return mScreenWidth;
    }

    protected int getScreenHeight() {
        return mScreenHeight;
    }

    protected int getDefaultHeight() {
        return mDefaultHeight;
    }

    protected int getDefaultWidth() {
        return mDefaultWidth;
    }

    private void init() {
        // 获取容器
        mRootViewGroup = AdUtils.getActivityViewFrame(mHostActivity);
        // 宽高
        Point point = ScreenUtils.getScreenMetrics(getHostActivity());
        mScreenWidth = point.x;
        mScreenHeight = point.y;
        mDefaultWidth = mScreenWidth;
        mDefaultHeight = mScreenHeight;
        // A banner keeps the full screen width and gets a fixed 55dp height.
        if (position() == PositionEnum.BANNER) mDefaultHeight = ConvertUtils.dip2px(55f);
        if (position() == PositionEnum.INTERSTITIAL) {
            // An interstitial takes 69% of the screen width at a 1.78:1 ratio. For example, a 1080
            // px wide screen gives 745 px wide and 418 px high.
            mDefaultWidth = (int) (0.69f * mScreenWidth);
            mDefaultHeight = (int) (mDefaultWidth / 1.78f);
        }

        addListener();
    }

    private void addListener() {
        addAdEventListener(new IEventListener() {
            @Override
            public void onEvent(IBehavior behavior, EventEnum event) {
                commonHandler(behavior, event);
            }
        });
    }

    /**
     * Keeps the loaded and shown flags in step with events; the same event then reaches any
     * listeners registered after this one.
     */
    private void commonHandler(IBehavior behavior, EventEnum event) {
        switch (event) {
            case LOAD_SUCCESS:
                isCached = true;
                break;
            // Only non-reward interstitials count toward the exposure counter; every other
            // position just sets isShowNow.
            case EXPOSURE:
                isShowNow = true;
                // 视频不用计数
                if (position() == PositionEnum.INTERSTITIAL && !isRewardAd()) counter.plus();
                break;
            case EXPOSURE_ERROR:
                isShowNow = false;
                break;
            case LOAD_FAILED:
                isCached = false;
                break;
            // The last show time written here is what interIsCDFinish measures the cooldown from.
            case CLOSE:
                isShowNow = false;
                // A banner stays marked as loaded after it closes; every other position has to
                // load again.
                if (position() != PositionEnum.BANNER) isCached = false;
                // 视频不用更新时间
                if (position() == PositionEnum.INTERSTITIAL && !isRewardAd())
                    counter.updateLastShowTime();
                break;
            case DESTROY:
                isCached = false;
                isShowNow = false;
                break;
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    protected String getAppId() {
        return appId;
    }

    protected String getPosId() {
        return posId;
    }

    public Activity getHostActivity() {
        return mHostActivity;
    }

    public ViewGroup getRootViewGroup() {
        return mRootViewGroup;
    }

    public void addAdEventListener(IEventListener adEventListener) {
        if (null != adEventListener) mAdEventListeners.add(adEventListener);
    }

    public Handler getHANDLER() {
        if (HANDLER == null) HANDLER = new Handler(Looper.getMainLooper());
        return HANDLER;
    }

    public String param() {
        return mActionParam;
    }

    /**
     * True only when param() has at least three comma-separated fields and the third is exactly
     * "-1". For example, "a,b,-1" gives true, while "a,b" or "a,b,1" give false.
     */
    protected boolean bannerIsTop() {
        boolean nowPosTop = false;
        if (!TextUtils.isEmpty(param())) {
            String[] split = param().split(",");
            if (split.length > 2) {
                nowPosTop = "-1".equals(split[2]);
            }
        }
        return nowPosTop;
    }

    /**
     * call event
     */
    protected void event(EventEnum event) {
        if (mAdEventListeners.size() > 0) {
            for (IEventListener listener : mAdEventListeners) {
                if (null != listener) {
                    // Each listener receives this instance as the behavior, so one listener can
                    // serve several ads.
                    listener.onEvent(this, event);
                }
            }
        }
    }

    /**
     * init interstitial displayer(insert)
     */
    protected WindowManager getInterDisplayer() {
        // The params are built only once and reused by every later show, so a change to
        // mDisplayerLP affects all later windows.
        if (null == mInterDisplayer) {
            mInterDisplayer = getHostActivity().getWindowManager();
            mDisplayerLP = new WindowManager.LayoutParams();
            mDisplayerLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mDisplayerLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mDisplayerLP.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mDisplayerLP.format = PixelFormat.RGBA_8888;
            mDisplayerLP.gravity = Gravity.CENTER;
            mDisplayerLP.windowAnimations = R.style.ad_window_anim;
            // The immersive system UI flags need API 19; older devices get only FLAG_FULLSCREEN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mDisplayerLP.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
        }
        return mInterDisplayer;
    }

    protected void showAdByDisplayer(ViewGroup adViewCache) {
        // Skipped while isShowNow is set, so a second show before a CLOSE or EXPOSURE_ERROR event
        // adds no second window.
        if (!isAdShown()) {
            mViewCache = adViewCache;
            getInterDisplayer().addView(mViewCache, mDisplayerLP);
        }
    }

    protected void closeAdByDisplayer() {
        // Any exception from removal is printed and swallowed, so that onDestroy still goes on to
        // clear its references.
        try {
            if (null != mViewCache) {
                getInterDisplayer().removeView(mViewCache);
                mViewCache = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean interIsCDFinish(int cd) {
        // cd is in seconds. For example, cd = 30 returns true only once more than 30000 ms have
        // passed since the counter's last show time.
        return (System.currentTimeMillis() - ExposureCounterImp.getInstance().getLastShowTime()) > cd * 1000L;
    }

    @Override
    public void onCreate() {
        // The activity is the only hard requirement; a missing root view, app id or pos id is only
        // logged.
        if (null == mHostActivity) throw new NullPointerException("create failed, host activity is null.");
        if (null == mRootViewGroup && position() == PositionEnum.BANNER) LogUtils.ITag(TAG, "main view group is null. ");
        if (TextUtils.isEmpty(appId)) LogUtils.ITag(TAG, "app id is null. ");
        if (TextUtils.isEmpty(posId)) LogUtils.WTag(TAG, "pos id is null. ");
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Clears posted callbacks, then removes any interstitial window that is still attached.
        // closeAdByDisplayer runs before mHostActivity is cleared because getInterDisplayer may
        // need the activity's window manager.
        if (null != HANDLER) HANDLER.removeCallbacksAndMessages(null);
        closeAdByDisplayer();
        mHostActivity = null;
        mRootViewGroup = null;
    }

    @Override
    public boolean isAdLoaded() {
        return isCached;
    }

    @Override
    public boolean isAdShown() {
        return isShowNow;
    }

    @Override
    public void close() {
    }

    @Override
    public void param(String param) {
        mActionParam = param;
    }

    @Override
    public String getAdWH() {
        // Banners report width 100 with mDefaultHeight in pixels; every other position reports
        // "{0,0}".
        return position() == PositionEnum.BANNER ? "{100," + mDefaultHeight + "}" : "{0,0}";
    }
}
