/*
 * Three points of an async request: its start, success with a typed result, and failure as
 * ValroVanFusionException.
 */
package com.valrovan.sdk.common;

import com.valrovan.sdk.exception.ValroVanFusionException;

/**
 * 异步请求回调.
 */
public interface IResponse<T> {
	void onStart();

	void onComplete(T t);

	void onError(ValroVanFusionException e);
}
