/*
 * Runs a promotional interstitial for one Activity. load() sends the app id, channel, language and
 * current installed-package list to DataCenter, and its callbacks set adData and isLoaded. show()
 * either opens the dialog with an image chosen by orientation, or, when nothing is loaded, only
 * starts a load. A click tags the promoted app id in preferences and EventPool so
 * APPStatusReceiver can match a later install. Dismissal clears the flags and preloads the next
 * ad, and destory() undoes the receiver registration the constructor made.
 */
package com.fenvabex.componentpromointer.imp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;

import com.fenvabex.componentpromointer.R;
import com.fenvabex.componentpromointer.bean.PromoInterReqBean;
import com.fenvabex.componentpromointer.bean.PromoInterResBean;
import com.fenvabex.componentpromointer.utils.PromoInterUtils;
import com.fenvabex.statistics.service.AdEventStatistics;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.ScreenUtils;
import com.squareup.picasso.Transformation;
import com.norvabex.libfiledowload.APKDownloadManager;

import java.util.Locale;

public class PromoInter implements DataCenter.IDataListener {

    static final String PROMO_EVENT_KEY = "promo_event_tag";
    /**
     * Value written under the promoted app id on click; APPStatusReceiver compares stored values
     * against it.
     */
    static final String PROMO_EVENT_VALUE = "promo_inter";
    /**
     * Name of the SPUtils store holding the per-app click tags.
     */
    static final String PROMO_TAG = "promo_ad";

    /**
     * 弹窗监听器，用于监听弹窗
     */
    public interface IPromoInterListener {
        void onShow();

        void onClick();

        void onDismiss();

        void onSuccess();
        void onFailed();

        /**
         * No-op implementation so callers can override only the callbacks they care about.
         */
        class DefaultImp implements IPromoInterListener {

            @Override
            public void onShow() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onSuccess() {

            }
            @Override
            public void onFailed() {
                
            }
        }
    }

    private Activity activity;
    private Transformation roundTransformation;
    private PromoInterReqBean promoInterReqBean;
    /**
     * Blocks a second request while one is pending; cleared by both DataCenter callbacks.
     */
    private boolean isLoading;
    /**
     * True only after a successful response whose ad is switched on; show() needs it true,
     * otherwise it just loads.
     */
    private boolean isLoaded;
    private boolean isShow;
    private PromoInterResBean.AppInfoBean adData;
    private APPStatusReceiver appStatusReceiver;
    private IPromoInterListener promoInterListener;

    private PromoInterDialog promoInterDialog;

    public void setPromoInterListener(IPromoInterListener promoInterListener) {
        this.promoInterListener = promoInterListener;
    }

    public PromoInter(final Activity activity) {
        this.activity = activity;
        roundTransformation = new RoundBitmapTransform();
        PromoInterUtils.refreshPackageInfo(activity);
        promoInterReqBean = new PromoInterReqBean();
        promoInterReqBean.setAppId(activity.getPackageName());
        promoInterReqBean.setChannel(AppInfoUtils.getFenvabexChannel());
        promoInterReqBean.setLanguage(isChinese() ? "cn" : "en");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" URI, and an IntentFilter that lists actions but no
        // data scheme does not match intents that have data.
        filter.addDataScheme("package");
        appStatusReceiver = new APPStatusReceiver();
        // Registered on the Activity, so the host must call destory() to unregister it.
        this.activity.registerReceiver(appStatusReceiver, filter);
        promoInterDialog = new PromoInterDialog.Builder(activity)
                .withCancelable(false)
                .withCancelOutside(false)
                .withContentView(R.layout.layout_dialog_promo_inter)
                .withStyle(R.style.PromoInterDialogTheme)
                .withOnAdClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no loaded ad, a click does nothing except notify the listener.
                        if (adData != null) {
                            // The tag and EventPool entry are written before leaving the app, so
                            // they already exist when the install broadcast arrives.
                            SPUtils.getInstance(PROMO_TAG)
                                    .put(adData.getAppId(), PROMO_EVENT_VALUE);

                            EventPool.put(adData.getAppId(), adData.getImage());

                            AdEventStatistics.innerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_CLICK, new String[]{adData.getAppId()},
                                    new String[]{adData.getImage().getLandscapeUrl(), adData.getImage().getPortraitUrl()});

                            // Already installed apps are launched directly; otherwise the ad link
                            // is opened according to its link type.
                            if (PromoInterUtils.isAppInstalled(adData.getAppId())) {
                                PromoInterUtils.openAppLuncher(activity, adData.getAppLaunchUrl());
                            } else {
                                PromoInterUtils.openLink(activity, adData.getAppId(), adData.getLinkType(), adData.getAppLink());
                            }
                        }
                        if (promoInterListener != null) promoInterListener.onClick();
                    }
                }).build();
        promoInterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Resetting isLoaded before load() makes the next show() use the newly fetched ad
                // rather than the one just seen.
                isShow = false;
                isLoaded = false;
                load();
                if (promoInterListener != null) promoInterListener.onDismiss();
            }
        });

        APKDownloadManager.cleanUpDownloadDic(activity);
    }

    /**
     * Only the language is compared, so any Chinese locale, including regions other than China,
     * requests "cn".
     */
    private boolean isChinese() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equals(Locale.CHINA.getLanguage())) return true;
        return false;
    }

    public boolean isShow() {
        return isShow;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void dismiss () {
        if (promoInterDialog != null) promoInterDialog.dismiss();
    }

    public void show() {
        if (isLoaded) {
            PromoInterResBean.AppInfoBean.ImageBean imageBean = adData.getImage();
            // Only an orientation of exactly SCREEN_ORIENTATION_LANDSCAPE picks the landscape
            // image; any other value picks portrait.
            String imageUrl = ScreenUtils.getActivityScreenOrientation(activity) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? imageBean.getLandscapeUrl() : imageBean.getPortraitUrl();
            promoInterDialog.setAdImageUrl(imageUrl);
            // The dialog may defer the real display until onResume, yet isShow, onShow and the
            // show event are set and sent right away.
            promoInterDialog.show();
            isShow = true;
            if (promoInterListener != null) promoInterListener.onShow();
            AdEventStatistics.innerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_SHOW, new String[]{adData.getAppId()},
                    new String[]{adData.getImage().getLandscapeUrl(), adData.getImage().getPortraitUrl()});
        } else {
            load();
        }
    }

    public void load() {
        if (!isLoading) {
            isLoading = true;
            // The install list is refreshed into the request on every load, so each request
            // carries the packages present at that moment.
            promoInterReqBean.setInstallList(PromoInterUtils.getPackageNames());
            DataCenter.load(promoInterReqBean.toJson(), this);
        } else {
            Log.w("promo_inter", "is already load.");
        }
    }

    /**
     * Host Activity must forward its lifecycle here; the dialog only displays while resumed.
     */
    public void onResume() {
        if (promoInterDialog != null) promoInterDialog.onResume();
    }

    public void onPause() {
        if (promoInterDialog != null) promoInterDialog.onPause();
    }

    public void destory() {
        // Must run at most once: promoInterDialog is nulled below, and a second call would
        // dereference null here.
        if (promoInterDialog.isShowing()) {
            promoInterDialog.dismiss();
        }
        promoInterDialog = null;
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the failure is caught and only logged.
        try {
            activity.unregisterReceiver(appStatusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity = null;
        adData = null;
    }

    @Override
    public void onSuccess(PromoInterResBean bean) {
        isLoading = false;
        adData = bean.getData();
        // A response with the ad switched off is reported as onFailed, though adData still holds
        // it.
        if (adData.isIfAdOpen()) {
            isLoaded = true;
            AdEventStatistics.innerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_GET, new String[]{adData.getAppId()},
                    new String[]{});
            if (promoInterListener != null) promoInterListener.onSuccess();
        } else {
            Log.w("promo_inter", "ad is closed.");
            isLoaded = false;
            if (promoInterListener != null) promoInterListener.onFailed();
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log.e("promo_inter", "load failed. " + throwable);
        isLoaded = false;
        isLoading = false;
        adData = null;
        if (promoInterListener != null) promoInterListener.onFailed();
    }
}
