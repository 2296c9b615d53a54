/*
 * Request body for SDK initialization and activation. It carries the app id, device identifiers,
 * hardware and system details, network type and several version strings. Each field is a private
 * String set only through its setter, and nothing in this class reads it back. A field never set
 * stays null. The class makes no checks, so an empty or null value is kept exactly as given.
 */
package com.valrovan.sdk.dto;

import com.valrovan.official.dto.BaseRequest;

/**
 * 初始化与激活 /sdk/app/initialize, /sdk/app/logo.
 */
public class InitRequest extends BaseRequest {
	private String appid;
	/**
	 * Device identifiers; each is stored exactly as the caller passes it, null included.
	 */
	private String device;
	private String idfa;
	private String idfv;
	private String imei;
	private String imsi;
	private String mac;
	private String model;
	private String network;
	private String other;
	private String screen;
	private String sdkver;
	private String serial;
	private String sysname;
	private String systeminfo;
	private String udid;
	private String uuid;
	/**
	 * version, ver and adver are three separate strings; this class does not relate them to each
	 * other.
	 */
	private String version;
	private String ver;
	private String adver;
	/**
	 * Channel package version, kept apart from ver and adver.
	 */
	private String channel_version;
	private String package_name;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public void setIdfv(String idfv) {
		this.idfv = idfv;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public void setSdkver(String sdkver) {
		this.sdkver = sdkver;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setSysname(String sysname) {
		this.sysname = sysname;
	}

	public void setSysteminfo(String systeminfo) {
		this.systeminfo = systeminfo;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setAdver(String adver) {
		this.adver = adver;
	}

	public void setChannel_version(String channel_version) {
		this.channel_version = channel_version;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
}
