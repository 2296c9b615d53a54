/*
 * Serves as the base request callback bound to a view. onStart does nothing and onError shows the
 * exception message, so subclasses only need to supply onComplete.
 */
package com.valrovan.official.contract.impl;

import com.valrovan.official.contract.IBaseView;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.official.rx.IResponse;

/**
 * 请求回调：出错时在界面上提示.
 */
abstract class ViewResponse<T> implements IResponse<T> {
	private final IBaseView mView;

	ViewResponse(IBaseView view) {
		mView = view;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError(ValroVanFusionException e) {
		mView.showError(e.getMessage());
	}
}
