/*
 * Receives the init response: on success it passes the parsed InitData to InitData.setInstance and
 * notifies the caller. Every failure path raises the facade's retryCount and calls initialize
 * again with the same arguments, which sends nothing once the count reaches 3.
 */
package com.valrovan.stat.request;

import android.content.Context;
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

/**
 * Handles the init response and retries through owner.initialize on HTTP error, empty or unreadable
 * body or nonzero errcode.
 */
class InitCallback implements Callback {

    final ApiFacade owner;
    /**
     * The init arguments are kept so that a retry resends the identical request.
     */
    final Context context;
    final String appId;
    final String channelId;
    final String serverId;
    final String accountMode;
    final InterfaceCallback callback;

    InitCallback(ApiFacade owner, Context context, String appId, String channelId, String serverId, String accountMode, InterfaceCallback callback) {
        this.owner = owner;
        this.context = context;
        this.appId = appId;
        this.channelId = channelId;
        this.serverId = serverId;
        this.accountMode = accountMode;
        this.callback = callback;
    }

    @Override
    public void onFailure(Request request, IOException e) {

    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            // Closing the unread body releases the connection, as OkHttp requires for every
            // response.
            response.body().close();
            owner.retryCount++;
            owner.initialize(context, appId, channelId, serverId, accountMode, callback);
        } else {
            // string() reads and closes the body, so it can be read only once.
            String responseJson = response.body().string();
            SdkLog.debug(SdkLog.TAG, "初始化成功------"+responseJson);
            if (TextUtils.isEmpty(responseJson)) {
            	owner.retryCount++;
                owner.initialize(context, appId, channelId, serverId, accountMode, callback);
            	return;
            } else {
            	try {
            		InitData initData = JsonHelper.getInstance().fromJson(InitData.class, responseJson);
            		// A parsed body with a nonzero errcode counts as a failed attempt, just like
            		// an HTTP error.
            		if(initData.errcode != 0){//初始化失败
            			owner.retryCount++;
                        owner.initialize(context, appId, channelId, serverId, accountMode, callback);
            		}else{
            			// StatRequests reads acshex from InitData.getInstance() before sending
            			// login, pay, set-server and online or offline reports.
            			InitData.setInstance(initData);
                		if (callback != null) {
                			// Only reached with errcode 0; the failure paths retry instead of
                			// notifying the caller.
                			callback.initCallback(initData.errcode);
                        }
            		}
            	} catch (JsonException e) {
            		e.printStackTrace();
            		owner.retryCount++;
            		owner.initialize(context, appId, channelId, serverId, accountMode, callback);
            	}
            }
            
        }
    }
	
}
