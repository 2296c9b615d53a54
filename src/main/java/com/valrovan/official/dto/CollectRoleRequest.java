/*
 * Role report form with twelve string fields. Each is sent under its own field name and left out
 * when null.
 */
package com.valrovan.official.dto;

public class CollectRoleRequest extends BaseRequest {
	/**
	 * Every value is a string, so numeric role data such as balance or level has to be formatted
	 * by whoever fills it.
	 */
	private String balance;
	private String channel;
	private String level;
	private String mount;
	private String partyname;
	private String roleid;
	private String rolename;
	/**
	 * The field name itself is the form key, so renaming any field here changes the request the
	 * server receives.
	 */
	private String server_id;
	private String sex;
	private String sword;
	private String type;
	private String vip;

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setMount(String mount) {
		this.mount = mount;
	}

	public void setPartyname(String partyname) {
		this.partyname = partyname;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSword(String sword) {
		this.sword = sword;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}
}
