/*
 * Forwards the pay report's errcode to the caller's payCallback; unlike the login callbacks it
 * changes no shared state.
 */
package com.valrovan.stat.request;

import android.text.TextUtils;

import com.valrovan.stat.InterfaceCallback;
import com.valrovan.stat.bean.PayBean;
import com.valrovan.stat.util.JsonException;
import com.valrovan.stat.util.JsonHelper;
import com.valrovan.stat.util.SdkLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class PayCallback implements Callback {

    final ApiFacade owner;
    final InterfaceCallback callback;

    PayCallback(ApiFacade owner, InterfaceCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onFailure(Request request, IOException e) {

    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (response.isSuccessful()) {
            String responseJson = response.body().string();
            SdkLog.debug(SdkLog.TAG, "统计支付接口-------" + responseJson);
            // An empty body ends handling without notifying the caller.
            if (TextUtils.isEmpty(responseJson)) {
                return;
            } else {
            	try {
					// Any parsed errcode, zero or not, reaches the caller, which is left to
					// interpret it.
					PayBean payBean = JsonHelper.getInstance().fromJson(PayBean.class, responseJson);
					if(callback != null){
						callback.payCallback(payBean.errcode);
					}
				} catch (JsonException e) {
					// Unparsable JSON is only printed, and the caller gets no callback.
					e.printStackTrace();
				}
            }
        } else {
            // Non-2xx status: the body is closed and no callback fires.
            response.body().close();
        }
    }
	
}
