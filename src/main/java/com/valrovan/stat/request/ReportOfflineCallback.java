/*
 * OkHttp callback for the offline report; it only writes the outcome to SdkLog.
 */
package com.valrovan.stat.request;

import com.valrovan.stat.util.SdkLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * app/offline 的回复只记日志，InterfaceCallback 没有对应的回调
 */
class ReportOfflineCallback implements Callback {

    final ApiFacade owner;

    ReportOfflineCallback(ApiFacade owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        SdkLog.debug(SdkLog.TAG, "offline上报失败----" + e);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // body().string() reads the whole body before debug checks whether logging is on, so the
        // body is consumed even with logging off.
        SdkLog.debug(SdkLog.TAG, "offline上报----" + response.body().string());
    }

}
