/*
 * Base for ad executors that pass host activity lifecycle calls on to each banner, interstitial
 * and rewarded ad object a subclass creates. onCreate loads the ad parameters from AdManager or a
 * subclass default, splits the per-type origin priority strings on '|', then has the subclass fill
 * the shared lifeCycles list and calls onCreate on each entry. param() and the later lifecycle
 * methods forward to that list and return early while the SDK switch is off. onCreate must run
 * first, since only it fills adManager and the list.
 */
package com.fenvabex.fm.ads.common;

import android.app.Activity;

import com.fenvabex.fm.ads.mg.AdManager;
import com.fenvabex.fm.ads.mg.AdParamInfo;
import com.fenvabex.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseExecutor implements IExecutor, IAdsLifeCycle {

    protected static final String SDK = "SDK";
    protected static final String API = "API";
    protected static final String NATIVE = "NATIVE";
    /**
     * split takes a regex, so the pipe is escaped; a bare "|" would match the empty string and
     * split between every character.
     */
    private static final String SEP = "\\|";

    /**
     * Null until onCreate runs; isDisabled treats null as enabled.
     */
    protected AdParamInfo adManager;

    /**
     * Filled only by the create hooks during onCreate, so when ads are disabled it stays empty and
     * later forwards reach nothing.
     */
    private List<IAdsLifeCycle> lifeCycles = new ArrayList<>();

    /**
     * Origins in priority order, e.g. "SDK|API" becomes {"SDK", "API"}; they stay null if reading
     * the channel section throws.
     */
    protected String[] bannerPriority;
    protected String[] interPriority;
    protected String[] rewardPriority;

    protected Activity mHostActivity;

    public BaseExecutor(Activity activity) {
        mHostActivity = activity;
    }

    protected abstract AdParamInfo buildDefaultParam();

    protected abstract void createBanner(List lifeCycles);

    protected abstract void createInter(List lifeCycles);

    protected abstract void createRewarded(List lifeCycles);

    /**
     * Disabled only when parameters exist and their SDK switch is off; with no parameters yet, ads
     * count as enabled.
     */
    protected boolean isDisabled() {
        return null != adManager && !adManager.getSdkManageInfo().isIfAdOpen();
    }

    @Override
    public void onCreate() {
        adManager = AdManager.getAdParams();
        // Subclass defaults give the priority reads below a source when AdManager has no
        // parameters.
        if (adManager == null) adManager = buildDefaultParam();

        if (isDisabled()) {
            LogUtils.W("ad is disable.");
        } else {
            // A null channel section or priority string throws here; the error is printed, the
            // arrays keep their old values and the create hooks still run.
            try {
                String bannerP = adManager.getChannelManageInfo().getBanOriginPriority();
                String interP = adManager.getChannelManageInfo().getInterOriginPriority();
                String rewardP = adManager.getChannelManageInfo().getGetFreeOriginPriority();
                bannerPriority = bannerP.split(SEP);
                interPriority = interP.split(SEP);
                rewardPriority = rewardP.split(SEP);
            }catch (Exception e){
                e.printStackTrace();
            }

            // Entries are added banner, then interstitial, then rewarded, and every later
            // lifecycle call reaches them in that order.
            createBanner(lifeCycles);
            createInter(lifeCycles);
            createRewarded(lifeCycles);

            for (IAdsLifeCycle base : lifeCycles) {
                base.onCreate();
            }
        }

    }

    @Override
    public void param(String param) {
        if (isDisabled()) return;
        for (IAdsLifeCycle base : lifeCycles) {
            // Only BaseAdsImp entries accept the parameter string; other lifecycle entries are
            // skipped.
            if (base instanceof BaseAdsImp) ((BaseAdsImp) base).param(param);
        }
    }

    @Override
    public void onStart() {
        if (isDisabled()) return;
        for (IAdsLifeCycle base : lifeCycles) {
            // A subclass may add null entries, so they are skipped rather than called.
            if (null == base) continue;
            base.onStart();
        }
    }

    @Override
    public void onResume() {
        if (isDisabled()) return;
        for (IAdsLifeCycle base : lifeCycles) {
            if (null == base) continue;
            base.onResume();
        }
    }

    @Override
    public void onPause() {
        if (isDisabled()) return;
        for (IAdsLifeCycle base : lifeCycles) {
            if (null == base) continue;
            base.onPause();
        }
    }

    @Override
    public void onStop() {
        if (isDisabled()) return;
        for (IAdsLifeCycle base : lifeCycles) {
            if (null == base) continue;
            base.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (isDisabled()) return;
        for (IAdsLifeCycle base : lifeCycles) {
            if (null == base) continue;
            base.onDestroy();
        }
    }
}
