/*
 * Interstitial ad of the API kind that joins the shared BaseAdsImp base and takes APIAdListener
 * callbacks for load, failure, click and exposure. As written, every callback and timing setter
 * body is empty, show() returns false and position, platform and origin return null, so the
 * countdown, delay and cooldown values passed in have no effect.
 */
package com.fenvabex.fm.ads.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.fenvabex.fm.ads.common.BaseAdsImp;
import com.fenvabex.fm.ads.common.IInterstitial;
import com.fenvabex.fm.ads.enums.ImplementWayEnum;
import com.fenvabex.fm.ads.enums.PlatformEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;

public class APIInterstitial extends BaseAdsImp implements IInterstitial, APIAdListener {

    public APIInterstitial(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    public void onAdLoaded(APIResponseHandler apiAdResponse) {

    }

    @Override
    public void onFailed(APIAdErrorCode apiAdErrorCode) {

    }

    @Override
    public void onADClicked(View clickedView) {

    }

    @Override
    public void onADExposure(View exposureView) {

    }

    @Override
    public void load() {

    }

    /**
     * Returning false tells the caller that no interstitial was displayed for this call.
     */
    @Override
    public boolean show() {
        return false;
    }

    @Override
    public PositionEnum position() {
        return null;
    }

    @Override
    public PlatformEnum platform() {
        return null;
    }

    @Override
    public ImplementWayEnum origin() {
        return null;
    }

    /**
     * The countdown, exposure delay, promo exposure time and cooldown setters keep nothing, so
     * later reads see no such settings here.
     */
    @Override
    public void btCountdown(int period) {

    }

    @Override
    public void btExposureDelay(int delayed) {

    }

    @Override
    public void promoExposureTime(int delayed) {

    }

    @Override
    public void exposureCD(int cd) {

    }
}
