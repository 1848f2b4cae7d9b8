/*
 * Reacts to package install and removal broadcasts by refreshing the cached installed-package list
 * through PromoInterUtils. An install is reported as a promo install event only when PromoInter
 * tagged that package on an ad click and EventPool does not mark the click as timed out.
 */
package com.fenvabex.componentpromointer.imp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenvabex.componentpromointer.utils.PromoInterUtils;
import com.fenvabex.statistics.service.AdEventStatistics;
import com.fenvabex.utils.SPUtils;

public class APPStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("promo_inter appReceiver", "onReceive: ");
        Uri uri = intent.getData();
        String action = intent.getAction();
        if (action != null) {
            // For a "package:" data URI the scheme-specific part is the package name, for example
            // "package:com.example.app" gives "com.example.app".
            String packageName = uri == null ? null : uri.getSchemeSpecificPart();
            if (packageName == null) {
                Log.w("promo_inter", "onReceive. package name is null.");
                return;
            }

            if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
                //app installed
                PromoInterUtils.refreshPackageInfo(context);

                // verifyTag removes the tag as it checks it, so a reinstall of the same package
                // without a new ad click reports nothing.
                if(!verifyTag(packageName)){
                    Log.w("promo_inter", "event should not send by promo inter. package: " + packageName);
                    return;
                }
                //验证是否超时
                if(EventPool.isTimeOut(packageName)){
                    return;
                }

                EventPool.EventInfoBean eventInfoBean= EventPool.getEventInfoBean(packageName);
                AdEventStatistics.innerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_INSTALL, new String[]{eventInfoBean.appId},
                        new String[]{eventInfoBean.image.getLandscapeUrl(), eventInfoBean.image.getPortraitUrl()});
            }else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
                PromoInterUtils.refreshPackageInfo(context);
            }

        }
    }

    /**
     * True only when the stored value equals PROMO_EVENT_VALUE, and in that case the entry is
     * deleted, so each click tag can match at most one install.
     */
    private boolean verifyTag(String appId){
        String tag=SPUtils.getInstance(PromoInter.PROMO_TAG).getString(appId);

        if(PromoInter.PROMO_EVENT_VALUE.equals(tag)){
            //删除该标记
            SPUtils.getInstance(PromoInter.PROMO_TAG).remove(appId);
            return true;
        }
        return false;
    }
}
