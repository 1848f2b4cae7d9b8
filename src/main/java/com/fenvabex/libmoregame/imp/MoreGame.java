/*
 * Singleton that wires the more-game pop-up, the floating entry button and the package receiver to
 * one activity, and drives them from remotely loaded configuration. init must run before loadData,
 * because loadData sends the package name that init records. DataCenter answers through onSuccess
 * or onFailure, which set the enable flag, the promoted-app list and the availability state.
 * Button show requests made before data is ready are remembered and replayed after a successful
 * load. onResume, onPause and destroy forward to the pop-up, and destroy unregisters the receiver
 * that init registered.
 */
package com.fenvabex.libmoregame.imp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenvabex.libmoregame.bean.AppInfoBean;
import com.fenvabex.libmoregame.bean.DataBean;
import com.fenvabex.libmoregame.bean.MoreGameDataBean;
import com.fenvabex.libmoregame.stat.MoreGameEventStatisticsImp;
import com.fenvabex.utils.AppInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreGame implements DataCenter.IDataListener {

    private static final String TAG = "moregame";

    /**
     * The static instance holds the activity and its views until destroy sets those references to
     * null.
     */
    @SuppressLint("StaticFieldLeak")
    private static MoreGame sInstance = null;

    private MoreGameEntryButton moreGameButton;
    private MoreGamePop moreGamePop;
    private APPStatusReceiver statusReceiver;
    private EventPool eventPool;
    //初始化相关
    private Activity mActivity;
    private ViewGroup mRootViewGroup;
    //数据相关
    private List<String> promoApps = new ArrayList<>();
    private String packageName;
    //开关和状态监听
    private boolean isMoreGameEnable;
    private boolean isLoaded;
    /**
     * True only when table data is non-empty; banner data alone does not make the feature
     * available.
     */
    private boolean dataEffective;
    private boolean isLoading;
    private boolean isShown;
    //显示入口相关
    private boolean needShowMoreGameButton = false;
    private int marginXPx;
    private int marginYPx;
    private int alignX;
    private int alignY;

    static final String PROMO_TAG = "promo_ad";
    static final String PROMO_EVENT_KEY = "promo_event_tag";
    static final String PROMO_EVENT_VALUE = "moregame";

    private MoreGame() {
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized MoreGame getInstance() {
        if (sInstance == null) {
            sInstance = new MoreGame();
        }
        return sInstance;
    }

    public void init(Activity activity, ViewGroup rootViewGroup) {
        mActivity = activity;
        mRootViewGroup = rootViewGroup;
        packageName = activity.getPackageName();

        // One EventPool is shared by the pop-up and the receiver, so install broadcasts can be
        // checked against events the pop-up records.
        eventPool = new EventPool();

        moreGamePop = new MoreGamePop(activity);
        moreGamePop.setEventPool(eventPool);
        moreGamePop.addMoreGameListener(new MoreGamePop.IMoreGameListener() {
            @Override
            public void onDismiss() {
                // isShown gates the onResume and onPause forwarding below.
                isShown = false;
            }

            @Override
            public void onShow() {
                isShown = true;
            }
        });

        moreGameButton = new MoreGameEntryButton(activity);
        moreGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click event is recorded even when showMoreGamePop returns early because data
                // is unavailable.
                showMoreGamePop();
                MoreGameEventStatisticsImp.entryEventStatistics(MoreGameEventStatisticsImp.EVENT_CLICK, MoreGameEventStatisticsImp.MOREGAME_TYPE_BUTTON);
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        statusReceiver = new APPStatusReceiver(eventPool);
        activity.registerReceiver(statusReceiver, intentFilter);
    }

    /**
     * More_game弹窗状态监听
     *
     * @param moreGamePopListener
     */
    public void setMoreGamePopListener(MoreGamePop.IMoreGameListener moreGamePopListener) {
        // Adds a listener instead of replacing one; before init it is silently dropped.
        if (moreGamePop != null)
            moreGamePop.addMoreGameListener(moreGamePopListener);
    }

    public void sendNativeMoreGameButtonCLickEvent() {
        MoreGameEventStatisticsImp.entryEventStatistics(MoreGameEventStatisticsImp.EVENT_CLICK, MoreGameEventStatisticsImp.MOREGAME_TYPE_NATIVE);
    }

    public void refreshAppStatus(String packageName) {
        // Status updates are ignored while the feature is disabled or before init.
        if (isMoreGameEnable && moreGamePop != null) {
            moreGamePop.updateAppStatus(packageName);
        }
    }

    private void updateData(MoreGameDataBean gameDataBean) {
        // Clearing first means a disabled configuration leaves the promoted list empty.
        promoApps.clear();
        DataBean dataBean = gameDataBean.getData();
        isMoreGameEnable = dataBean.isIfMoreGameOpen();
        // This leaves dataEffective and the views as they were; isMoreGameAvailable still reports
        // false because it checks the enable flag before data.
        if (!isMoreGameEnable)
            return;
        dataEffective = !dataBean.getAppTableData().isEmpty();
        if (moreGamePop != null) {
            // The interval arrives in seconds; for example 3 becomes 3000 ms.
            moreGamePop.setBannerLoopInterval(dataBean.getBannerRolliInterval() * 1000L);
            moreGamePop.update(dataBean);
        }
        if (moreGameButton != null) {
            moreGameButton.update(dataBean);
        }
        // Example: table ids [a, b] and banner ids [b, c] give [a, b, c].
        for (AppInfoBean appInfoBean : dataBean.getAppTableData()) {
            promoApps.add(appInfoBean.getAppId());
        }
        for (AppInfoBean appInfoBean : dataBean.getAppBannerData()) {
            if (!promoApps.contains(appInfoBean.getAppId())) {
                promoApps.add(appInfoBean.getAppId());
            }
        }
    }

    public void loadData() {
        // Repeat calls during a load are dropped; both callbacks reset isLoading.
        if (isLoading) {
            Log.d(TAG, "moregame is loading...");
        } else {
            isLoading = true;
            DataCenter.load(packageName, AppInfoUtils.getFenvabexChannel(), this);
        }
    }

    boolean isPromoApp(String packageName) {
        return promoApps.contains(packageName);
    }

    public boolean isShown() {
        return isShown;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isMoreGameEnable() {
        return isMoreGameEnable;
    }

    /**
     * Checks run in order and only the first failing condition is logged.
     */
    public boolean isMoreGameAvailable() {
        boolean result = false;
        if (!isLoaded) {
            Log.d(TAG, "is not loaded.");
        } else if (!isMoreGameEnable) {
            Log.d(TAG, "is disable.");
        } else if (!dataEffective) {
            Log.d(TAG, "data is null.");
        } else {
            result = true;
        }
        return result;
    }

    public void showMoreGamePop() {
        if (!isMoreGameAvailable()) {
            return;
        }
        if (moreGamePop != null) {
            moreGamePop.show();
        } else {
            Log.e(TAG, "moregame is not init finish.");
        }
    }

    public void dismissMoreGamePop() {
        if (moreGamePop != null) {
            moreGamePop.dismiss();
        } else {
            Log.e(TAG, "moregame is not init finish.");
        }
    }

    /**
     * Stores the position so the request can be replayed by onSuccess if data is not loaded yet.
     */
    public void showMoreGameButton(int marginX, int marginY, int alignX, int alignY) {
        needShowMoreGameButton = true;
        this.marginXPx = marginX;
        this.marginYPx = marginY;
        this.alignX = alignX;
        this.alignY = alignY;

        showMoreGameButton();
    }

    private void showMoreGameButton() {
        if (!needShowMoreGameButton)
            return;
        if (!isMoreGameAvailable()) {
            return;
        }
        if (moreGameButton != null) {
            moreGameButton.show(mRootViewGroup);
            moreGameButton.setPosition(marginXPx, marginYPx, alignX, alignY);
        }
        needShowMoreGameButton = false;
    }

    public void hideMoreGameButton() {
        // Hiding also cancels a pending show request, even when nothing is on screen.
        needShowMoreGameButton = false;
        if (!isMoreGameAvailable()) {
            return;
        }
        if (moreGameButton != null) {
            moreGameButton.hide();
        }
    }

    public void onResume() {
        if (moreGamePop != null && isShown) {
            moreGamePop.onResume();
        }
    }

    public void onPause() {
        if (moreGamePop != null && isShown) {
            moreGamePop.onPause();
        }
    }

    public void destroy() {
        // Caught because unregistering a receiver that is not registered throws, and mActivity is
        // null if init never ran.
        try {
            mActivity.unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (moreGamePop != null) {
            moreGamePop.destroy();
            moreGamePop = null;
        }
        if (moreGameButton != null) {
            moreGameButton.destroy();
            moreGameButton = null;
        }
        // The singleton itself is kept, so init must be called again before reuse.
        mActivity = null;
        mRootViewGroup = null;
    }



    @Override
    public void onSuccess(MoreGameDataBean gameDataBean) {
        isLoading = false;
        // Only act 0 marks success; any other value is logged and leaves isLoaded unchanged.
        if (gameDataBean.getAct() == 0) {
            isLoaded = true;
            updateData(gameDataBean);
            // Replays a button request made before data arrived.
            showMoreGameButton();
        } else {
            Log.e(TAG, "load more game data failed." + gameDataBean.getAct() + "," + gameDataBean.getMsg());
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        // A failed reload also clears isLoaded, so earlier data is treated as unavailable.
        isLoaded = false;
        isLoading = false;
    }
}
