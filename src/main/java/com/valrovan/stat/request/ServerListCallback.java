/*
 * Parses the server-list response and, when its errcode is 0, passes the bean's data field to the
 * caller's getServerCallback as an Object.
 */
package com.valrovan.stat.request;

import com.valrovan.stat.InterfaceCallback;
import com.valrovan.stat.bean.ServerBean;
import com.valrovan.stat.util.JsonException;
import com.valrovan.stat.util.JsonHelper;
import com.valrovan.stat.util.SdkLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class ServerListCallback implements Callback {

    final ApiFacade owner;
    final InterfaceCallback callback;

    ServerListCallback(ApiFacade owner, InterfaceCallback callback) {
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
            SdkLog.debug(SdkLog.TAG, "获取区服接口---------"+responseJson);
            
            try {
            	ServerBean bean = JsonHelper.getInstance().fromJson(ServerBean.class, responseJson);
            	// A null result from fromJson is skipped without a callback.
            	if(bean != null){
            		// Only errcode 0 reaches the caller; other codes are not reported to it.
            		if(bean.errcode == 0){
                		callback.getServerCallback(bean.data);
                	}
            	}
            	
            } catch (JsonException e) {
            	// Parse failures are printed, and the caller is not notified.
            	e.printStackTrace();
            }
        } else {
            // Error status: the body is closed and no callback fires.
            response.body().close();
        }
    }
    
}
