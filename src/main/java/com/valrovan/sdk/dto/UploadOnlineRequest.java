/*
 * Online-time report holding version, role id, server id, duration and type, all as Strings.
 */
package com.valrovan.sdk.dto;

import com.valrovan.official.dto.BaseRequest;

/**
 * 在线时长 /sdk/user/online.
 */
public class UploadOnlineRequest extends BaseRequest {
	private String ver;
	private String roleid;
	private String server_id;
	/**
	 * Duration as text, so the caller converts the number, for example 90 becomes "90".
	 */
	private String seconds;
	private String type;

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}

	public void setType(String type) {
		this.type = type;
	}
}
