/*
 * Wraps one OkHttp client with 10-second connect, write and read timeouts and posts form bodies
 * asynchronously, handing each response to the caller's Callback.
 */
package com.valrovan.stat.request;

import android.content.Context;

import com.valrovan.stat.util.AppUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.concurrent.TimeUnit;

public class HttpClient {

    private final OkHttpClient client = new OkHttpClient();

    HttpClient() {
        configureTimeouts();
    }

    private void configureTimeouts() {
        client.setConnectTimeout(10L, TimeUnit.SECONDS);
        client.setWriteTimeout(10L, TimeUnit.SECONDS);
        client.setReadTimeout(10L, TimeUnit.SECONDS);
    }

    public static HttpClient getInstance() {
        return HttpClientHolder.INSTANCE;
    }

    /**
     * Without network the request is dropped and callback is never called, so callers get no
     * result.
     */
    public void post(Context context, RequestBody requestBody, String url, Callback callback) {
        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        } else {
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .tag(AppUtils.getRequestTag(context))
                    .build();
            // enqueue returns at once; OkHttp runs the call and the callback on its own worker
            // thread.
            client.newCall(request).enqueue(callback);
        }
    }

}
