/*
 * Requests API ad data for one ad slot and hands the result to a listener. The constructor builds
 * an APIResponseHandler and a Jackson ObjectMapper. load maps the PositionEnum to a short type
 * string, refreshes the reused APIRequest, serializes it to JSON and posts it through HttpUtils,
 * tagged with this instance. The HTTP callback either stores a successful APIResponse in the
 * handler and passes that handler to onAdLoaded, or reports ERROR_CODE_LOAD_FAILED through
 * onFailed. destroy releases the handler, drops the activity and cancels pending requests by that
 * same tag.
 */
package com.fenvabex.fm.ads.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fenvabex.fm.ads.enums.PositionEnum;
import com.fenvabex.network.callback.BeanCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;

public final class APIAd {
    private static final String TAG = APIAd.class.getSimpleName();

    // API 广告相关 Endpoint
    private static final String URL_API = "https://mgapi.adserver.example/ad_management/app/api/ad_request";

    /**
     * Error codes carried to the listener in APIAdErrorCode; of these, this class itself raises
     * only ERROR_CODE_LOAD_FAILED, from the load callbacks.
     */
    static final int ERROR_CODE_EXPOSURE_FAILED = 1000;
    static final int ERROR_CODE_LOAD_FAILED = 1001;
    static final int ERROR_CODE_CLICK_FAILED = 1002;
    static final int ERROR_CODE_DEEP_LINK_FAILED = 2000;
    static final int ERROR_CODE_OPEN_LAND_FAILED = 2001;
    static final int ERROR_CODE_UPLOAD_VIEW_EVENT_FAILED = 3000;//上传浏览量次数post失败
    static final int ERROR_CODE_UPLOAD_DOWNLOAD_EVENT_FAILED = 3001;//上传下载次数post失败
    static final int ERROR_CODE_DOWNLOAD_FAILED = 4000;//点击下载文件，文件下载失败


    //API广告所在的具体context
    private Activity mHostActivity;
    private APIAdListener apiAdListener;
    /**
     * Shared with the listener: onAdLoaded receives this same handler object after its response
     * has been set.
     */
    private APIResponseHandler apiResponseHandler;

    private ObjectMapper objectMapper;  // JSON 转换器，用于请求对象转 JSON 字符串
    /**
     * Created on the first load and reused afterwards; update refreshes it with the activity and
     * ad type before each request.
     */
    private APIRequest apiRequest;  // 广告请求参数

    public APIAd(@NonNull Activity activity, @NonNull APIAdListener apiAdListener) {
        mHostActivity = activity;
        this.apiAdListener = apiAdListener;

        // 初始化 API 广告处理器
        apiResponseHandler = new APIResponseHandler(mHostActivity, this.apiAdListener);

        // 初始化 JSON 字符串输出转换器
        objectMapper = new ObjectMapper();
        // 设置取消校验,防止自定义bean一个属性都没有占报错
        objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
    }

    /**
     * Only BANNER, SPLASH and INTERSTITIAL produce a request; any other position is logged and
     * dropped without calling the listener.
     */
    public void load(PositionEnum type) {
        getApiAdDataFromServer(type);
    }

    /**
     * 请求服务端API广告数据
     */
    private void getApiAdDataFromServer(PositionEnum type) {
        // 检查请求参数
        if (apiRequest == null) {
            apiRequest = new APIRequest();
        }
        // set type
        String adType;
        // For example, PositionEnum.INTERSTITIAL is sent as "inter" and SPLASH as "splash".
        if (type.equals(PositionEnum.BANNER)) {
            adType = "ban";
        } else if (type.equals(PositionEnum.SPLASH)) {
            adType = "splash";
        } else if (type.equals(PositionEnum.INTERSTITIAL)) {
            adType = "inter";
        } else {
            Log.e(TAG, "load api data failed. ad position is error. ");
            return;
        }

        try {
            // update must run before writeValueAsString so the serialized JSON carries this call's
            // ad type rather than the previous one.
            apiRequest.update(mHostActivity, adType);
            String jsonParam = objectMapper.writeValueAsString(apiRequest);
            HttpRequest request = new HttpRequest.ClientBuilder()
                    .addBodyParams(jsonParam)
                    .build();
            // The request is tagged with this APIAd so that destroy can cancel it through
            // cancelRequestByTag.
            HttpUtils.getInstance().post(this, URL_API, request, new BeanCallback<APIResponse>() {
                @Override
                public void onFailure(Throwable t) {
                    if (t != null) Log.d(TAG, "failed. " + t.getMessage());
                    // Clears any response left from an earlier load, so the handler holds nothing
                    // after a failed request.
                    if (null != apiResponseHandler) apiResponseHandler.setApiResponse(null);
                    if (null != apiAdListener) {
                        apiAdListener.onFailed(new APIAdErrorCode(ERROR_CODE_LOAD_FAILED, "load ad data failed. "));
                    }
                }

                @Override
                public void onSuccess(APIResponse response) {
                    if (null != response) {
                        // A response the server marks as unsuccessful still arrives here; its
                        // message goes into the error text, and the handler's stored response is
                        // left unchanged.
                        if (response.isSuccessFul()) {
                            if (null != apiResponseHandler) apiResponseHandler.setApiResponse(response);
                            if (null != apiAdListener) apiAdListener.onAdLoaded(apiResponseHandler);
                        } else {
                            if (null != apiAdListener) {
                                apiAdListener.onFailed(new APIAdErrorCode(ERROR_CODE_LOAD_FAILED, "server error msg:" + response.getMsg()));
                            }
                        }
                    }
                }
            });
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels pending posts by the same tag used when they were sent.
     */
    public void destroy() {
        if (null != apiResponseHandler) apiResponseHandler.destroy();
        mHostActivity = null;
        HttpUtils.getInstance().cancelRequestByTag(this);
    }
}
