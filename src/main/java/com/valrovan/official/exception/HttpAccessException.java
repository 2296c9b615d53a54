package com.valrovan.official.exception;

public class HttpAccessException extends ValroVanException {

	private static final long serialVersionUID = 1L;

	public HttpAccessException(int errorCode, String errorMessage) {
		super(errorCode, errorMessage);
	}

	public HttpAccessException(int errorCode, String errorMessage, String url, Throwable throwable) {
		super(errorCode, errorMessage, url, throwable);
	}
}
