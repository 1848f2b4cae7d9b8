/*
 * Posts a JSON request body to the promotion data endpoint and hands the parsed reply to a
 * caller-supplied listener. The network library parses the response into a PromoInterResBean. An
 * act value of zero counts as success; any other value is reported as a failure carrying the
 * server message.
 */
package com.fenvabex.componentpromointer.imp;

import android.util.Log;

import com.fenvabex.componentpromointer.bean.PromoInterResBean;
import com.fenvabex.componentpromointer.cons.Constants;
import com.fenvabex.network.callback.BeanCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;

final class DataCenter {

    public interface IDataListener {
        void onSuccess(PromoInterResBean bean);

        void onFailure(Throwable throwable);
    }

    /**
     * A null listener is allowed because every callback checks it first, so the request still runs
     * but its result is dropped.
     */
    static void load(String json, final IDataListener dataListener) {
        HttpRequest httpRequest = new HttpRequest.ClientBuilder()
                .addBodyParams(json)
                .build();
        HttpUtils.getInstance().post("", Constants.Url.URL_PROMO_INTER_DATA, httpRequest, new BeanCallback<PromoInterResBean>() {
            @Override
            public void onSuccess(PromoInterResBean promoInterResBean) {
                // Transport errors and a nonzero act both end in onFailure, so callers handle a
                // single failure path.
                if (promoInterResBean.getAct() == 0) {
                    if (dataListener != null) dataListener.onSuccess(promoInterResBean);
                } else {
                    Log.w("promo_inter", "onfailed. " + promoInterResBean.getMsg());
                    if (dataListener != null) dataListener.onFailure(new Throwable(promoInterResBean.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (dataListener != null) dataListener.onFailure(throwable);
            }
        });
    }
}
