/*
 * Decides whether API ad calls are blocked right now, using the API management section of the ad
 * parameters held by AdManager.
 */
package com.fenvabex.fm.ads.api;

import android.text.TextUtils;

import com.fenvabex.fm.ads.mg.AdManager;
import com.fenvabex.fm.ads.mg.AdParamInfo;
import com.fenvabex.fm.utils.AdUtils;

/**
 * API调用限制
 */
public final class APILimiter {
    /**
     * Returns true (limited) when there are no ad parameters or no API section, so API calls stay
     * blocked until configuration arrives.
     */
    public static boolean isLimited() {
        AdParamInfo adManager = AdManager.getAdParams();
        if (adManager != null){
            AdParamInfo.APIManageInfo apiManageInfo = adManager.getApiManageInfo();
            if (apiManageInfo != null){
                boolean workday = apiManageInfo.isWorkday();
                String workdays = apiManageInfo.getShieldedWorkdays();

                String shieldedDate = apiManageInfo.getShieldedDate();
                String shieldedPeriod = apiManageInfo.getShieldedPeriod();
                // Workday shielding wins: when the workday flag is set and a workday string
                // exists, its period match alone decides and the shielded date is never checked.
                if (!TextUtils.isEmpty(workdays) && workday) {
                    return AdUtils.matchPeriod(workdays);
                } else if (!TextUtils.isEmpty(shieldedDate) && AdUtils.matchDay(shieldedDate)) {
                    // 屏蔽日期命中且未配置时段时，整天限制
                    return TextUtils.isEmpty(shieldedPeriod) || AdUtils.matchPeriod(shieldedPeriod);
                }
                // Neither rule matched, so API calls are allowed.
                return false;
            }
        }
        return true;
    }
}
