package com.fenvabex.network.callback;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Answer of one request. {@link #parseResponse(ResponseBody)} runs on the network thread;
 * the other methods are called on the main thread.
 *
 * @param <T> what the response body is turned into
 */
public abstract class Callback<T> {

    public abstract T parseResponse(ResponseBody body) throws IOException;

    public void onStart() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e);

    public void onComplete() {
    }
}
