/*
 * Form for the forgot-password call with mobile, code and upass fields. BaseRequest encodes them,
 * and any left null is omitted.
 */
package com.valrovan.official.dto;

public class ForgotPasswordRequest extends BaseRequest {
	private String mobile;
	private String code;
	private String upass;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setUpass(String upass) {
		this.upass = upass;
	}
}
