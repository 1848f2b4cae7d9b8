/*
 * Callbacks for one API ad: either the loaded response holder or an error code, then click and
 * exposure, each with its view.
 */
package com.fenvabex.fm.ads.api;

import android.view.View;

public interface APIAdListener {

    void onAdLoaded(APIResponseHandler apiAdResponse);

    void onFailed(APIAdErrorCode apiAdErrorCode);

    void onADClicked(View clickedView);

    void onADExposure(View exposureView);
}
