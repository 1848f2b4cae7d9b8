/*
 * Banner ad of the API kind that joins the shared BaseAdsImp base and takes APIAdListener
 * callbacks for load, failure, click and exposure. As written, every callback and setter body is
 * empty, show() returns false and position, platform and origin return null, so callers see no
 * banner shown and get no identifying enums.
 */
package com.fenvabex.fm.ads.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.fenvabex.fm.ads.common.BaseAdsImp;
import com.fenvabex.fm.ads.common.IBanner;
import com.fenvabex.fm.ads.enums.ImplementWayEnum;
import com.fenvabex.fm.ads.enums.PlatformEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;

public class APIBanner extends BaseAdsImp implements IBanner, APIAdListener {

    public APIBanner(@NonNull Activity activity) {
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
     * Returning false tells the caller that no banner was displayed for this call.
     */
    @Override
    public boolean show() {
        return false;
    }

    /**
     * A null position, platform or origin reaches any caller that reads these enums, so callers
     * must handle null.
     */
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

    @Override
    public void btVisible(boolean btVisible) {

    }

    @Override
    public void funRefreshAvailable(boolean refreshAvailable) {

    }

    @Override
    public void dataRefreshInterval(int interval) {

    }
}
