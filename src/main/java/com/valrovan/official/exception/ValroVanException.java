package com.valrovan.official.exception;

public class ValroVanException extends Exception {

	private static final long serialVersionUID = 1L;
	protected int mErrorCode;
	/** 出错的接口地址. */
	protected String mUrl;

	public ValroVanException(int errorCode, String errorMsg) {
		super(errorMsg);
		mErrorCode = errorCode;
	}

	public ValroVanException(int errorCode, String errorMsg, String url, Throwable throwable) {
		super(errorMsg, throwable);
		mErrorCode = errorCode;
		mUrl = url;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String toString() {
		return "errorCode:" + mErrorCode + "\nerrorMessage:" + this.getMessage() + (mUrl == null ? "" : "\nurl:" + mUrl);
	}
}
