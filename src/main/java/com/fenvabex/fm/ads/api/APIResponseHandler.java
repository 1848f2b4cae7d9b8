/*
 * Holds one API ad response together with its host activity and listener. Only code in this
 * package can create it, set the response or destroy it; other code can only read the response.
 */
package com.fenvabex.fm.ads.api;

import android.app.Activity;

/**
 * 保存一次 API 广告请求的应答，交给广告位展示
 */
public class APIResponseHandler {

    private Activity mHostActivity;
    private APIAdListener apiAdListener;
    private APIResponse apiResponse;

    APIResponseHandler(Activity activity, APIAdListener apiAdListener) {
        mHostActivity = activity;
        this.apiAdListener = apiAdListener;
    }

    void setApiResponse(APIResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public APIResponse getApiResponse() {
        return apiResponse;
    }

    /**
     * Drops all three references so the handler no longer keeps the host activity reachable;
     * getApiResponse returns null afterwards.
     */
    void destroy() {
        apiResponse = null;
        apiAdListener = null;
        mHostActivity = null;
    }
}
