package com.valrovan.official.exception;

public class ParseJsonException extends ValroVanException {

	private static final long serialVersionUID = 1L;

	public ParseJsonException(int errorCode, String errorMessage) {
		super(errorCode, errorMessage);
	}

	public ParseJsonException(int errorCode, String errorMessage, String url, Throwable throwable) {
		super(errorCode, errorMessage, url, throwable);
	}
}
