/*
 * Order request holding role, server, level, order id and name, amounts, a pay-type flag and extra
 * data. All are Strings set through setters only, and unset fields stay null.
 */
package com.valrovan.sdk.dto;

import com.valrovan.official.dto.BaseRequest;

/**
 * 下单 /sdk/pay/request.
 */
public class OrderRequest extends BaseRequest {
	/**
	 * amount and total_fee are separate strings; no arithmetic or format check is done here, so
	 * callers format the money values themselves.
	 */
	private String amount;
	private String ext;
	private String is_lnpay;
	private String level;
	private String order_id;
	private String order_name;
	private String role;
	private String roleid;
	private String server;
	private String total_fee;
	private String ver;

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setIs_lnpay(String is_lnpay) {
		this.is_lnpay = is_lnpay;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setOrder_name(String order_name) {
		this.order_name = order_name;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}
}
