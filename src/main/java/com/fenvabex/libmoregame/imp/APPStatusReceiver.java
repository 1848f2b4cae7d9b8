/*
 * Keeps the more-game UI in step with package install and removal broadcasts. On either action it
 * refreshes cached package info and asks the MoreGame singleton to refresh that app's status. An
 * install of a promoted app also sends an install statistics event, but only when a one-shot
 * preference tag marks it as coming from this feature and the EventPool reports the event has not
 * timed out. The EventPool is handed in by MoreGame, which passes the same instance to the pop-up.
 */
package com.fenvabex.libmoregame.imp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenvabex.libmoregame.stat.MoreGameEventStatisticsImp;
import com.fenvabex.libmoregame.utils.MoreGameUtils;
import com.fenvabex.utils.SPUtils;

public class APPStatusReceiver extends BroadcastReceiver {

    private static final String TAG = "moregame";

    private EventPool eventPool;

    public APPStatusReceiver(EventPool eventPool) {
        this.eventPool = eventPool;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ");

        Uri uri = intent.getData();
        String action = intent.getAction();
        // A missing action returns quietly, while a missing package name is logged as a warning.
        if (action == null) return;

        // For a "package:" URI the scheme-specific part is the bare package name; for example
        // "package:com.example.game" yields "com.example.game".
        String packageName = uri != null ? uri.getSchemeSpecificPart() : null;
        if (packageName == null) {
            Log.w(TAG, "onReceive. package name is null.");
            return;
        }

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            MoreGameUtils.refreshPackageInfo(context);
            MoreGame.getInstance().refreshAppStatus(packageName);
            if (MoreGame.getInstance().isPromoApp(packageName)) {
                //验证tag是否合法
                if (!verifyTag(packageName)) {
                    Log.w(TAG, "event should not send by promo inter. package: " + packageName);
                } else if (!eventPool.isTimeOut(packageName)) {//是否超过本次事件的时效（根据按钮点击时间和安装时间进行校验）
                    EventPool.EventInfoBean eventInfoBean = eventPool.getEventInfoBean(packageName);
                    MoreGameEventStatisticsImp.promoEventStatistics(MoreGameEventStatisticsImp.EVENT_INSTALL, eventInfoBean.eventPosition, packageName, eventInfoBean.form);
                }
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            MoreGameUtils.refreshPackageInfo(context);
            MoreGame.getInstance().refreshAppStatus(packageName);
        }
    }

    /**
     * The tag is consumed on a match, so a second install broadcast for the same package fails
     * this check unless the tag is written again.
     */
    private boolean verifyTag(String packageName) {
        SPUtils spUtils = SPUtils.getInstance(MoreGame.PROMO_TAG);
        String tag = spUtils.getString(packageName);
        if (MoreGame.PROMO_EVENT_VALUE.equals(tag)) {
            spUtils.remove(packageName);//清除tag值
            return true;
        }
        return false;
    }
}
