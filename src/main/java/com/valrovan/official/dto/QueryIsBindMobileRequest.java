/*
 * Asks about an account's mobile binding; the account is its only own field.
 */
package com.valrovan.official.dto;

public class QueryIsBindMobileRequest extends BaseRequest {
	private String account;

	public void setAccount(String account) {
		this.account = account;
	}
}
