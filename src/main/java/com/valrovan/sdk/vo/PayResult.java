/*
 * Pairs a long amount with a payIdentify string in a plain mutable holder, with one getter and one
 * setter each.
 */
package com.valrovan.sdk.vo;

public class PayResult {
	
	private long amount;
	
	private String payIdentify;

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public String getPayIdentify() {
		return payIdentify;
	}

	public void setPayIdentify(String payIdentify) {
		this.payIdentify = payIdentify;
	}
	
	

}
