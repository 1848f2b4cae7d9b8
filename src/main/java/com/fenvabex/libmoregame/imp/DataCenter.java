/*
 * Fetches the more-game data for one app and channel with an HTTP GET and passes the parsed bean,
 * or the error, to a listener supplied by the caller. load builds a request with appid and channel
 * as URL parameters and sends it to the configured endpoint. The callback only forwards the result
 * it receives.
 */
package com.fenvabex.libmoregame.imp;

import com.fenvabex.libmoregame.bean.MoreGameDataBean;
import com.fenvabex.libmoregame.cons.Constants;
import com.fenvabex.network.callback.BeanCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;

public class DataCenter {

    public interface IDataListener {
        void onSuccess(MoreGameDataBean gameDataBean);

        void onFailure(Throwable throwable);
    }


    public static void load(String packageName, String channel, IDataListener dataListener) {
        HttpRequest request = new HttpRequest.ClientBuilder().addUrlParams("appid", packageName).addUrlParams("channel", channel).build();

        HttpUtils.getInstance().get("", Constants.Url.URL_MOREGAME_DATA, request, new BeanCallback<MoreGameDataBean>() {
            @Override
            public void onFailure(Throwable t) {
                // A null listener is allowed, and the response is then dropped.
                if (dataListener != null) {
                    dataListener.onFailure(t);
                }
            }

            @Override
            public void onSuccess(MoreGameDataBean moreGameDataBean) {
                if (dataListener != null) {
                    dataListener.onSuccess(moreGameDataBean);
                }
            }
        });
    }
}
