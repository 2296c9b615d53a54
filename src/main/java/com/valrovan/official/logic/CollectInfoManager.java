/*
 * Reports game role data to the server, but only once initialization has succeeded. Before that,
 * it only passes a NotInitException with code -104 to the listener.
 */
package com.valrovan.official.logic;

import android.content.Context;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.NotInitException;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * 角色信息上报（/V3/role/collect）.
 */
public class CollectInfoManager {
	private static CollectInfoManager sInstance;

	/**
	 * Lazily created single instance shared by the process; it holds no other state.
	 */
	public static synchronized CollectInfoManager getInstance() {
		if (sInstance == null) {
			sInstance = new CollectInfoManager();
		}
		return sInstance;
	}

	/**
	 * 统计角色信息, 需要在sdk初始化成功后调用
	 */
	public void collectGameRoleInfo(Context context, GameRoleBean gameRole, IResponse<BaseResponse> rspListener) {
		if (!ValroVanContext.isInitSucc()) {
			// A null listener is accepted, and the not-initialized case then returns silently.
			if (rspListener != null) {
				rspListener.onError(new NotInitException(-104));
			}
			return;
		}
		// Unlike the pay and init tasks, this one uses the four-argument constructor with false
		// and is marked not cancellable.
		OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(rspListener, BaseResponse.class, context, false);
		task.setCancelAble(false);
		// gameRole is dereferenced without a check, so it must not be null.
		task.execute(NetMsgHandler.createCollectRoleRequest(
				gameRole.getBalance(),
				gameRole.getChannel(),
				gameRole.getLevel(),
				gameRole.getMount(),
				gameRole.getPartyname(),
				gameRole.getRoleid(),
				gameRole.getRolename(),
				gameRole.getServer_id(),
				gameRole.getSex(),
				gameRole.getSword(),
				gameRole.getType(),
				gameRole.getVip()));
	}
}
