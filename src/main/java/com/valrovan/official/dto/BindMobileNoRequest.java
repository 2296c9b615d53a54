/*
 * Holds the form fields for binding a mobile number: code, token and info. BaseRequest encodes
 * them, and any left null is omitted.
 */
package com.valrovan.official.dto;

public class BindMobileNoRequest extends BaseRequest {
	private String code;
	private String token;
	private String info;

	public void setCode(String code) {
		this.code = code;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
