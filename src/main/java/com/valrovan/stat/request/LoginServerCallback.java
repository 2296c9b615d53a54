/*
 * Handles the server-login response: errcode 0 sets isLogin and copies the returned acshex into
 * the stored InitData, and any other code clears isLogin. Either way the caller gets the errcode
 * through loginCallback.
 */
package com.valrovan.stat.request;

import android.text.TextUtils;

import com.valrovan.stat.InterfaceCallback;
import com.valrovan.stat.ValrovanStatManager;
import com.valrovan.stat.bean.AccountBean;
import com.valrovan.stat.bean.InitData;
import com.valrovan.stat.util.JsonException;
import com.valrovan.stat.util.JsonHelper;
import com.valrovan.stat.util.SdkLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Like LoginCallback, but on success it also replaces the stored acshex, so later reports use the
 * server-login value.
 */
class LoginServerCallback implements Callback {

    final ApiFacade owner;
    final InterfaceCallback callback;

    LoginServerCallback(ApiFacade owner, InterfaceCallback callback) {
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
            SdkLog.debug(SdkLog.TAG, "loginServer回调----" + responseJson);
            // Empty body: nothing changes and no callback fires.
            if (TextUtils.isEmpty(responseJson)) {
                return;
            } else {
            	try {
            		AccountBean accountBean = JsonHelper.getInstance().fromJson(AccountBean.class, responseJson);
            		if(accountBean.errcode == 0){
            			ValrovanStatManager.isLogin = true;
                        // InitData.data was non-null when StatRequests sent this request, since
                        // hasAcshex gates it; later reports read acshex through the same
                        // InitData.getInstance().data path.
                        InitData.getInstance().data.acshex = accountBean.data.acshex;
                    }else{
            			ValrovanStatManager.isLogin = false;
            		}
            		if(callback != null){
            			// Reported through loginCallback, the same method that plain login uses.
            			callback.loginCallback(accountBean.errcode);
            		}
				} catch (JsonException e) {
					// A parse error changes no state and skips the callback.
					e.printStackTrace();
				}
                
            }
        } else {
            // HTTP error status: the body is only closed.
            response.body().close();
        }
    }
	
}
