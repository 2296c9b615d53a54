/*
 * Carries the saved token as the token form field for automatic login.
 */
package com.valrovan.official.dto;

public class AutoLoginRequest extends BaseRequest {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}
}
