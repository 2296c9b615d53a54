/*
 * Thin subclass of ValroVanFusionException that passes every constructor through unchanged, so
 * callers can catch this case by type; its toString builds the same code-and-message text as the
 * parent.
 */
package com.valrovan.sdk.exception;

public class HttpAccessException extends ValroVanFusionException {

	private static final long serialVersionUID = -4677002177777447479L;

	public HttpAccessException(int errorCode, String errorMessage) {
		super(errorCode, errorMessage);
	}
	
	public HttpAccessException(int errorCode, String errorMessage, Throwable throwable) {
        super(errorCode, errorMessage, throwable);
	}
	
	public HttpAccessException(int errorCode, String errorMessage, String info, Throwable throwable) {
        super(errorCode, errorMessage, info, throwable);
    }
	
	public String toString(){
		return "errorCode:" + this.mErrorCode + "\nerrorMessage:" + this.getMessage();
	}

}
