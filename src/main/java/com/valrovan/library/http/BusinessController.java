/*
 * Thin singleton facade whose login and getLnOrder pass their arguments unchanged to
 * RemoteBusinessStore. The JVM initializes the holder class only on the first getInstance call, so
 * the one instance is created lazily and once, without locking.
 */
package com.valrovan.library.http;

import android.content.Context;

import com.valrovan.library.ValrovanPayInfo;

public class BusinessController {

	private static class SingletonHolder{
		public static final BusinessController INSTANCE = new BusinessController();
	}
	private BusinessController(){
		
	}
	
	public static BusinessController getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	
	public void login(Context ctx,String userData,HttpProtocolHelper.HttpCallback callback){
		RemoteBusinessStore.getInstance().login(ctx, userData, callback);
	}
	
	public void getLnOrder(Context ctx,String uid,String token,ValrovanPayInfo info,HttpProtocolHelper.HttpCallback callback){
		RemoteBusinessStore.getInstance().getLnOrder(ctx, uid, token, info, callback);
	}
	
}
