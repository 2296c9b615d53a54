/*
 * Request body for the compatible-update check. It carries the installed build's component
 * versions, package and patch times, an md5 and the network type. Every field is a String with a
 * setter only. Nothing in this class reads the fields back, and any field never set stays null.
 */
package com.valrovan.sdk.dto;

import com.valrovan.official.dto.BaseRequest;

/**
 * 更新检查 /sdk/check/compatupdate.
 */
public class CheckCompatUpdateRequest extends BaseRequest {
	private String game_version;
	private String fusion_version;
	private String official_version;
	private String push_version;
	private String channel_version;
	private String patch_version;
	/**
	 * Times are held as strings, so the caller picks their format.
	 */
	private String package_time;
	private String patch_time;
	/**
	 * The caller supplies this hash string; this class does not compute it.
	 */
	private String md5;
	private String network;
	private String version;

	public void setGame_version(String game_version) {
		this.game_version = game_version;
	}

	public void setFusion_version(String fusion_version) {
		this.fusion_version = fusion_version;
	}

	public void setOfficial_version(String official_version) {
		this.official_version = official_version;
	}

	public void setPush_version(String push_version) {
		this.push_version = push_version;
	}

	public void setChannel_version(String channel_version) {
		this.channel_version = channel_version;
	}

	public void setPatch_version(String patch_version) {
		this.patch_version = patch_version;
	}

	public void setPackage_time(String package_time) {
		this.package_time = package_time;
	}

	public void setPatch_time(String patch_time) {
		this.patch_time = patch_time;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
