/*
 * Keeps one shared OkHttpClient and turns get and post calls into enqueued OkHttp calls tagged for
 * cancelling. Each call gets onStart on the main thread before the request is queued, then
 * onSuccess and onComplete, or onFailure and onComplete, or onComplete alone when it was
 * cancelled. Parsing runs on the OkHttp thread inside the callback's parseResponse, and every
 * listener method is moved to the main thread through runOnMain. URLs are rebuilt per request with
 * the query parameters and an optional host override.
 */
package com.fenvabex.network.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvabex.network.callback.Callback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the requests of the app on OkHttp and hands the answers to the callbacks on the main thread.
 */
public final class HttpUtils {

    /**
     * System property, unset by default: a base url ("http://127.0.0.1:8080") that every request is sent to
     * instead of its own host, keeping path and query.
     */
    public static final String SERVER_PROPERTY = "fenvabex.network.server";

    /**
     * Every POST body is sent with this type, including the empty body used when no JSON was set.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile HttpUtils sInstance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static HttpUtils getInstance() {
        if (sInstance == null) {
            synchronized (HttpUtils.class) {
                if (sInstance == null) {
                    sInstance = new HttpUtils();
                }
            }
        }
        return sInstance;
    }

    public <T> void get(Object tag, String url, HttpRequest request, Callback<T> callback) {
        execute(tag, url, request, false, callback);
    }

    public <T> void post(Object tag, String url, HttpRequest request, Callback<T> callback) {
        execute(tag, url, request, true, callback);
    }

    /**
     * Cancels the requests sent with this tag that are waiting or running; their callbacks get only onComplete.
     */
    public void cancelRequestByTag(Object tag) {
        // A null tag cancels nothing.
        if (tag == null) {
            return;
        }
        // Both lists are checked, since a call can still be queued by the dispatcher or already
        // running.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private <T> void execute(Object tag, String url, HttpRequest request, boolean isPost, final Callback<T> callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        // A url that fails to parse still gets onStart first, then onFailure and onComplete.
        HttpUrl httpUrl = buildUrl(url, request);
        if (httpUrl == null) {
            deliverFailure(callback, new IllegalArgumentException("bad url: " + url));
            return;
        }
        Request.Builder builder = new Request.Builder().url(httpUrl).tag(tag);
        if (isPost) {
            String body = request == null ? null : request.getBodyParams();
            // OkHttp requires a body for POST, so a missing body becomes an empty string.
            builder.post(RequestBody.create(JSON, body == null ? "" : body));
        } else {
            builder.get();
        }
        client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call also reaches onFailure; it is reported only through onComplete.
                if (call.isCanceled()) {
                    deliverComplete(callback);
                } else {
                    deliverFailure(callback, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closes the body on every path, so parseResponse must read all it needs before
                // returning. A null body is allowed here and simply not closed.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("http " + response.code() + " " + response.message());
                    }
                    // parseResponse runs here on the OkHttp thread.
                    final T result = callback.parseResponse(body);
                    // A null result counts as a failure, so onSuccess is never given null.
                    if (result == null) {
                        throw new IOException("empty response");
                    }
                    // Checked after parsing, because cancelling can happen while the body is read.
                    if (call.isCanceled()) {
                        deliverComplete(callback);
                        return;
                    }
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                            callback.onComplete();
                        }
                    });
                } catch (Exception e) {
                    if (call.isCanceled()) {
                        deliverComplete(callback);
                    } else {
                        deliverFailure(callback, e);
                    }
                }
            }
        });
    }

    /**
     * Takes the scheme, host and port from the property when it parses, keeping the path and the
     * url's own query, then appends the url params in insertion order. An unparsable property is
     * ignored.
     */
    private static HttpUrl buildUrl(String url, HttpRequest request) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            return null;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        // Read on every request, so changing the property affects later calls.
        String server = System.getProperty(SERVER_PROPERTY);
        if (!TextUtils.isEmpty(server)) {
            HttpUrl base = HttpUrl.parse(server);
            if (base != null) {
                builder.scheme(base.scheme()).host(base.host()).port(base.port());
            }
        }
        if (request != null) {
            for (Map.Entry<String, String> param : request.getUrlParams().entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build();
    }

    private <T> void deliverFailure(final Callback<T> callback, final Throwable e) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
                callback.onComplete();
            }
        });
    }

    private <T> void deliverComplete(final Callback<T> callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onComplete();
            }
        });
    }

    /**
     * On the main thread the task runs at once, so listener methods can fire before execute
     * returns.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
