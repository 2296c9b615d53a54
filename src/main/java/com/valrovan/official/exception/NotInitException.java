/*
 * Signals that something ran before initialization succeeded. The caller picks the error code, and
 * the message is the fixed not-initialized text.
 */
package com.valrovan.official.exception;

import com.valrovan.official.common.Constant;
import com.valrovan.sdk.exception.ValroVanFusionException;

/**
 * 未初始化.
 */
public class NotInitException extends ValroVanFusionException {

	private static final long serialVersionUID = 1L;

	public NotInitException(int errorCode) {
		super(errorCode, Constant.Message.INIT_NOT_INIT);
	}
}
