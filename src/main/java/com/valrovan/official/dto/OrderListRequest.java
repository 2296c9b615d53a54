/*
 * Paging form for the order list; page and size are sent as text.
 */
package com.valrovan.official.dto;

public class OrderListRequest extends BaseRequest {
	private String page;
	private String size;

	public void setPage(String page) {
		this.page = page;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
