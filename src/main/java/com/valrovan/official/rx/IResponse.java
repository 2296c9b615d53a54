package com.valrovan.official.rx;

import com.valrovan.official.exception.ValroVanException;

/**
 * 网络请求回调.
 */
public interface IResponse<T> {
	void onStart();

	void onComplete(T t);

	void onError(ValroVanException e);
}
