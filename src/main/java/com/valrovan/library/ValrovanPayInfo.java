/*
 * Plain mutable holder for the order, product, server and role values of a payment, filled through
 * setters and read back through matching getters. It does no validation and sets no defaults.
 * Every value is a String except ratio, an int that reads as 0 when never set. String fields that
 * were never set stay null, so readers must handle null.
 */
package com.valrovan.library;

/**
 * 支付信息：游戏填写，下单时(getLnOrder)签名并提交
 */
public class ValrovanPayInfo {
	/** cp订单号 */
	private String orderId;
	/** 商品名称 */
	private String productName;
	/** 金额 */
	private String money;
	/** 商品ID */
	private String productId;
	/** 商品描述 */
	private String productDesc;
	/** 服务器名称 */
	private String serverName;
	/** 服务器ID */
	private String serverId;
	/** 角色名称 */
	private String roleName;
	/** 角色ID */
	private String roleId;
	/** 兑换比例 */
	private int ratio;
	/** 拓展参数 */
	private String ext1;
	/**
	 * Second extension value, set and read the same way as ext1.
	 */
	private String ext2;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * The amount is kept as text, so its format and unit are whatever the caller set; nothing here
	 * parses it.
	 */
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}
}
