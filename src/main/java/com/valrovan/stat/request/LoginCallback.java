/*
 * Handles the account login response: it sets ValrovanStatManager.isLogin from the returned
 * errcode, which in afterLogin mode gates setServerID and pay, then forwards the errcode to the
 * caller.
 */
package com.valrovan.stat.request;

import android.text.TextUtils;

import com.valrovan.stat.InterfaceCallback;
import com.valrovan.stat.ValrovanStatManager;
import com.valrovan.stat.bean.AccountBean;
import com.valrovan.stat.util.JsonException;
import com.valrovan.stat.util.JsonHelper;
import com.valrovan.stat.util.SdkLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class LoginCallback implements Callback {

    final ApiFacade owner;
    final InterfaceCallback callback;

    LoginCallback(ApiFacade owner, InterfaceCallback callback) {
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
            SdkLog.debug(SdkLog.TAG, "登陆回调----" + responseJson);
            // An empty body changes nothing and skips the caller's callback, leaving isLogin as it
            // was.
            if (TextUtils.isEmpty(responseJson)) {
                return;
            } else {
            	try {
            		AccountBean accountBean = JsonHelper.getInstance().fromJson(AccountBean.class, responseJson);
            		// A failed login clears isLogin even if an earlier login had set it.
            		if(accountBean.errcode == 0){
            			ValrovanStatManager.isLogin = true;
            		}else{
            			ValrovanStatManager.isLogin = false;
            		}
            		if(callback != null){
            			callback.loginCallback(accountBean.errcode);
            		}
				} catch (JsonException e) {
					// Unparsable JSON leaves isLogin unchanged, and the caller is not notified.
					e.printStackTrace();
				}
                
            }
        } else {
            // Error status: the body is closed to free the connection, isLogin is untouched and no
            // callback fires.
            response.body().close();
        }
    }
	
}
