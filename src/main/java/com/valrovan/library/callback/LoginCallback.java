/*
 * Single callback that receives a ValrovanUserInfo through onFinish.
 */
package com.valrovan.library.callback;

import com.valrovan.library.model.ValrovanUserInfo;

/**
 * 登录回调
 */
public interface LoginCallback {
	public void onFinish(ValrovanUserInfo info);
}
