/*
 * Holds the form fields uname and upass for account-name registration, sent by BaseRequest's
 * reflective encoder.
 */
package com.valrovan.official.dto;

public class AccountRegRequest extends BaseRequest {
	private String uname;
	private String upass;

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setUpass(String upass) {
		this.upass = upass;
	}
}
