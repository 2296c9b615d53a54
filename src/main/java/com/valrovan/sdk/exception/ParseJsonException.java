/*
 * Thin subclass of ValroVanFusionException that passes every constructor through unchanged, so
 * callers can catch it by type; toString gives the same code-and-message text as the parent.
 */
package com.valrovan.sdk.exception;

public class ParseJsonException extends ValroVanFusionException {

	private static final long serialVersionUID = -400296763676399103L;

	public ParseJsonException(int errorCode, String errorMessage) {
		super(errorCode, errorMessage);
	}
	
	public ParseJsonException(int errorCode, String errorMessage, Throwable throwable) {
        super(errorCode, errorMessage, throwable);
    }
	
	public ParseJsonException(int errorCode, String errorMessage, String msg, Throwable throwable) {
	    super(errorCode, errorMessage, msg, throwable);
	}
	
	public String toString(){
		return "errorCode:" + this.mErrorCode + "\nerrorMessage:" + this.getMessage();
	}

}
