/*
 * Runs SDK initialization. It marks the shared init status as in progress and posts the initialize
 * request. On reply it records the result and status, then forwards the event to the caller's
 * optional listener.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;

/**
 * SDK初始化管理类（/v4/app/initialize）.
 */
public class InitialManager {
	private static InitialManager sInstance;

	private InitialManager() {
	}

	/**
	 * Lazily created single instance; it holds no state of its own.
	 */
	public synchronized static InitialManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new InitialManager();
		}
		return sInstance;
	}

	/**
	 * 初始化：成功时保存初始化结果，initStatus 置为成功.
	 */
	public void init(Activity activity, final IResponse<InitializeResponse> responseListener) {
		// Status is 1 while the request is in flight, INIT_SUCC on success and -1 on error.
		// CollectInfoManager refuses to report until isInitSucc reports success.
		ValroVanContext.initStatus = 1;
		OkHttpAsyncTask<InitializeResponse> task = new OkHttpAsyncTask<InitializeResponse>(new IResponse<InitializeResponse>() {
			@Override
			public void onStart() {
				if (responseListener != null) {
					responseListener.onStart();
				}
			}

			@Override
			public void onComplete(InitializeResponse t) {
				// The result is stored before the status is set to success and before the listener
				// runs.
				ValroVanContext.initResultBean = t.data;
				ValroVanContext.initStatus = ValroVanContext.INIT_SUCC;
				if (responseListener != null) {
					responseListener.onComplete(t);
				}
			}

			@Override
			public void onError(ValroVanFusionException e) {
				ValroVanContext.initStatus = -1;
				if (responseListener != null) {
					responseListener.onError(e);
				}
			}
		}, InitializeResponse.class, activity);
		task.execute(NetMsgHandler.createInitRequest(activity));
	}
}
