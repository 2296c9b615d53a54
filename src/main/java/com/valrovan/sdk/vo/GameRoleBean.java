/*
 * Carries one game role's details, all as strings, filled field by field through setters and read
 * back through matching getters. No setter checks or converts its argument, so numeric values such
 * as level or roleCreateTime stay unparsed text. toString lists every field as name=value pairs.
 */
package com.valrovan.sdk.vo;

/**
 * 游戏角色数据模型
 */
public class GameRoleBean {
	
	/**创建角色 **/
	public final static String TYPE_CREATE_ROLE = "1";
	/**角色升级 **/
	public final static String TYPE_LEVEL_UP = "2";
	/**进入游戏 **/
	public final static String TYPE_ENTER_SERVER = "3";

	/** 渠道 **/
	private String channel;
	/** 提交角色数据类型 1创建角色，2角色升级，3进入游戏 **/
	private String type;
	/** 角色ID **/
	private String roleid;
	/** 角色名称 **/
	private String rolename;
	/** 角色等级 **/
	private String level;
	/** 性别 1：男，2：女 **/
	private String sex;
	/** 服务器id **/
	private String server_id;
	/** 服务器名称 **/
	private String server_name;
	/** 账户余额 **/
	private String balance;
	/** 帮派 **/
	private String partyname;
	/** 刀数 **/
	private String sword;
	/** 坐骑 **/
	private String mount;
	/** VIP等级 **/
	private String vip;
	/** 创建时间 时间戳，秒级 **/
	private String roleCreateTime;
	/**扩展字段**/
	private String ext;
	
	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getType() {
		return type;
	}

	/**
	 * Accepts any string unchecked; the TYPE_ constants above only define the codes 1, 2 and 3 and
	 * are not enforced here.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Accessor names keep the field's underscore, so server_id gives getServer_id and
	 * setServer_id, and server_name follows the same pattern.
	 */
	public String getServer_id() {
		return server_id;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getPartyname() {
		return partyname;
	}

	public void setPartyname(String partyname) {
		this.partyname = partyname;
	}

	public String getSword() {
		return sword;
	}

	public void setSword(String sword) {
		this.sword = sword;
	}

	public String getMount() {
		return mount;
	}

	public void setMount(String mount) {
		this.mount = mount;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getRoleCreateTime() {
		return roleCreateTime;
	}

	/**
	 * Stored exactly as given; nothing here converts between seconds and milliseconds.
	 */
	public void setRoleCreateTime(String roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public String getServer_name() {
		return server_name;
	}

	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	@Override
	public String toString() {
		// Fields appear in alphabetical order, not declaration order, separated by ", ". Unset
		// fields print as the text null. For example, a bean with only rolename "Ann" and type "1"
		// set gives "balance=null, channel=null, ..., rolename=Ann, ..., type=1, vip=null".
		return new StringBuilder("balance=").append(balance)
		.append(", channel=").append(channel)
		.append(", ext=").append(ext)
		.append(", level=").append(level)
		.append(", mount=").append(mount)
		.append(", partyname=").append(partyname)
		.append(", roleCreateTime=").append(roleCreateTime)
		.append(", roleid=").append(roleid)
		.append(", rolename=").append(rolename)
		.append(", server_id=").append(server_id)
		.append(", server_name=").append(server_name)
		.append(", sex=").append(sex)
		.append(", sword=").append(sword)
		.append(", type=").append(type)
		.append(", vip=").append(vip)
		.toString();
	}
}
