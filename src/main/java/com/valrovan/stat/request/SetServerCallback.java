/*
 * Handles the set-server response: on errcode 0 the whole parsed response is stored as the
 * InitData instance, and the caller receives the errcode whatever its value.
 */
package com.valrovan.stat.request;

import android.text.TextUtils;

import com.valrovan.stat.InterfaceCallback;
import com.valrovan.stat.bean.InitData;
import com.valrovan.stat.util.JsonException;
import com.valrovan.stat.util.JsonHelper;
import com.valrovan.stat.util.SdkLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class SetServerCallback implements Callback {

    final ApiFacade owner;
    final InterfaceCallback callback;

    SetServerCallback(ApiFacade owner, InterfaceCallback callback) {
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
            SdkLog.debug(SdkLog.TAG, "设置区服-----" + responseJson);
            // Empty body: no state change and no callback.
            if (TextUtils.isEmpty(responseJson)) {
                return;
            } else {
            	try {
					InitData initData = JsonHelper.getInstance().fromJson(InitData.class, responseJson);
					if(initData.errcode == 0){
						// Stored through the same setInstance call that InitCallback uses after a
						// successful init.
						InitData.setInstance(initData);
						
					}
					if(callback != null){
						// Called for nonzero codes too, unlike ServerListCallback, so the caller
						// must check the value.
						callback.setServerCallback(initData.errcode);
					}
				} catch (JsonException e) {
					// Parse failure: printed only, with no callback.
					e.printStackTrace();
				}
            }
        } else {
            // Error status: the body is only closed.
            response.body().close();
        }
    }
	
}
