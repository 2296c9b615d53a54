/*
 * Collects the values for one payment. The constructor fills the order, goods and price fields
 * from a JsonObject, and loadGameRoleBean adds server and role details from a GameRoleBean. Only
 * getters are public besides these two, so they are the sole ways fields get set. Every value is
 * kept as a string, with no parsing or checks.
 */
package com.valrovan.sdk.vo;

import com.google.gson.ln.JsonObject;

public class ValroVanPayParams {
	/**
	 * cp订单号
	 */
	private String cpOrderId;
	/**
	 * cp商品名称
	 */
	private String cpGoodName;
	/**
	 * 支付总金额（单位：元）
	 */
	private String cpAmount;
	/**
	 * 服务器编号
	 */
	private String cpServerNo;
	/**
	 * 服务器名称
	 */
	private String cpServerName;
	/**
	 * 角色ID
	 */
	private String roleId;
	
	/**
	 * 角色名称
	 */
	private String roleName;
	/**
	 * 帮派名称
	 */
	private String roleParty;
	/**
	 * 角色等级
	 */
	private String roleLevel;
	/**
	 * 角色VIP等级
	 */
	private String roleVip;
	/**
	 * 道具大小 0非固定道具 1固定道具
	 */
	private String cpIsFixed;
	/**
	 * cp拓展参数
	 */
	private String cpExt;
	
	
	
	/**乐牛订单号**/
	private String orderId;
	/**乐牛商品名称**/
	private String orderName;
	/**支付通知**/
	private String payNotice;
	/**支付平台元宝数**/
	private String gold;
	/**通知地址**/ 
	private String notifyUrl;
	/**平台拓展参数**/
	private String ext;
	/**额外参数配置**/
	private String config;
	/**元宝比例**/
	private String ratio;
	/**元宝单位**/
	private String unit;
	
	public String getCpOrderId() {
		return cpOrderId;
	}

	public String getCpGoodName() {
		return cpGoodName;
	}

	public String getCpAmount() {
		return cpAmount;
	}

	public String getCpServerNo() {
		return cpServerNo;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getCpRoleLevel() {
		return roleLevel;
	}

	public String getCpIsFixed() {
		return cpIsFixed;
	}

	public String getCpExt() {
		return cpExt;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderName() {
		return orderName;
	}

	public String getPayNotice() {
		return payNotice;
	}

	public String getGold() {
		return gold;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getExt() {
		return ext;
	}

	public String getConfig() {
		return config;
	}

	public String getRatio() {
		return ratio;
	}

	public String getUnit() {
		return unit;
	}

	public String getRoleVip() {
		return roleVip;
	}

	public String getRoleParty() {
		return roleParty;
	}

	public String getCpServerName() {
		return cpServerName;
	}

	public String getRoleId() {
		return roleId;
	}

	/**
	 * parse runs inside the constructor, so an error while reading the JSON propagates out and the
	 * caller gets no object at all.
	 */
	public ValroVanPayParams(JsonObject paramsJson) {
		super();
		parse(paramsJson);
	}

	
	/**
	 * Until this is called, getCpServerNo, getCpServerName, getRoleId, getRoleVip and getRoleParty
	 * return null, because parse reads no such keys. Each call overwrites these five fields. Role
	 * name and level are not taken from the bean.
	 */
	public void loadGameRoleBean(GameRoleBean roleBean)
	{
		this.cpServerNo = roleBean.getServer_id();
		this.cpServerName = roleBean.getServer_name();
		this.roleId = roleBean.getRoleid();
		this.roleVip = roleBean.getVip();
		this.roleParty = roleBean.getPartyname();
	}
	
	/**
	 * Each listed key is read with get followed by getAsString, with no presence check, so every
	 * key must exist and hold a value convertible to a string. Key case varies, e.g. cp_rolelevel
	 * against cp_roleName, and must match exactly.
	 */
	private void parse(JsonObject jsonObject) {
		//CP请求参数
		this.cpOrderId = jsonObject.get("cp_orderId").getAsString();
		this.cpGoodName = jsonObject.get("cp_goodName").getAsString();
		this.cpAmount = jsonObject.get("cp_amount").getAsString();
		this.roleName = jsonObject.get("cp_roleName").getAsString();
		this.roleLevel = jsonObject.get("cp_rolelevel").getAsString();
		this.cpIsFixed = jsonObject.get("cp_isFixed").getAsString();
		this.cpExt = jsonObject.get("cp_extension").getAsString();
		
		//乐牛响应参数
		this.orderId = jsonObject.get("order_id").getAsString();
		this.orderName = jsonObject.get("order_name").getAsString();
		this.payNotice = jsonObject.get("pay_notice").getAsString();
		this.gold = jsonObject.get("gold").getAsString();
		this.notifyUrl = jsonObject.get("notify_url").getAsString();
		this.ext = jsonObject.get("ext").getAsString();
		// ratio and unit stay text, so any arithmetic with gold or cpAmount must parse them first.
		this.ratio = jsonObject.get("ratio").getAsString();
		this.unit = jsonObject.get("unit").getAsString();
		
	}
}
