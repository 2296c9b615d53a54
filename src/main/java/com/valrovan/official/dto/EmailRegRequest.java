/*
 * Holds the form fields email and upass for registering with an email address; null values are not
 * sent.
 */
package com.valrovan.official.dto;

public class EmailRegRequest extends BaseRequest {
	private String email;
	private String upass;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUpass(String upass) {
		this.upass = upass;
	}
}
