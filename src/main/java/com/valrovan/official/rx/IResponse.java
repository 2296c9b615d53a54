/*
 * Receives a network request's start, its typed result, or the failure as a
 * ValroVanFusionException.
 */
package com.valrovan.official.rx;

import com.valrovan.sdk.exception.ValroVanFusionException;

/**
 * 网络请求回调.
 */
public interface IResponse<T> {
	void onStart();

	void onComplete(T t);

	void onError(ValroVanFusionException e);
}
