/*
 * Sends the game's online time for a role and server to the backend, tagged with type 4, and
 * passes the reply on to an optional listener. upload does nothing at all, not even calling the
 * listener, until FusionSdkContext reports a successful init.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

public class OnlineTimeManager {


	/**
	 * OnlineTimeTask calls this with each full counting interval in seconds, and once more with
	 * the partial count when it exits.
	 */
	public interface TimeoutListener{

		/**
		 * 游戏在线时间
		 */
		public void uploadTime(long seconds);
	}

	private static final int ONLINE_TYPE = 4;

	private static OnlineTimeManager sInstance;

	private OnlineTimeManager() {};


	/**
	 * 获取单体对象
	 */
	public static OnlineTimeManager getInstance(){
		if(sInstance == null){
			sInstance = new OnlineTimeManager();
		}
		return sInstance;
	}

	/**
	 * 上报游戏在线时长
	 */
	public  void upload(final Context context, final IResponse<UploadOnlineResponse> responseListener, String roleid, String serverId, long seconds) {
		if(!FusionSdkContext.isInitSucc()){
			return;
		}else{
			// onStart is dropped, so the caller's listener only hears onComplete or onError.
			OkHttpAsyncTask<UploadOnlineResponse> httpAsyncTask = new OkHttpAsyncTask<UploadOnlineResponse>(new IResponse<UploadOnlineResponse>(){

				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(UploadOnlineResponse t) {
					if(responseListener!=null){
						responseListener.onComplete(t);
					}
				}

				@Override
				public void onError(ValroVanFusionException e) {
					if(responseListener!=null){
						responseListener.onError(e);
					}
				}
			},UploadOnlineResponse.class,context,false);
			httpAsyncTask.setCancelAble(false);
			httpAsyncTask.execute(NetMsgHandler.createUploadOnlineRequest(roleid, serverId, seconds, ONLINE_TYPE));
		}
	}


}
