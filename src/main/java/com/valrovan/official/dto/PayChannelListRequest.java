/*
 * Form for the pay channel list with amount and token fields, both sent as text.
 */
package com.valrovan.official.dto;

public class PayChannelListRequest extends BaseRequest {
	private String amount;
	private String token;

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
