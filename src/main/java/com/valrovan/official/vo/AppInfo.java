/*
 * Mutable holder for the integrating app's id, secret, server group, languages and ad version;
 * setters store values as given, and unset fields read as null.
 */
package com.valrovan.official.vo;

/**
 * 接入方应用信息.
 */
public class AppInfo {
	private String appId;
	private String appSeceret;
	/** HostList 中的服务器组名. */
	private String host;
	/**
	 * SdkAgent fills language and adVer from the fusion context's channel data; host and
	 * source_language stay unset there.
	 */
	private String language;
	private String source_language;
	private String adVer;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSeceret() {
		return appSeceret;
	}

	public void setAppSeceret(String appSeceret) {
		this.appSeceret = appSeceret;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSource_language() {
		return source_language;
	}

	public void setSource_language(String source_language) {
		this.source_language = source_language;
	}

	public String getAdVer() {
		return adVer;
	}

	public void setAdVer(String adVer) {
		this.adVer = adVer;
	}
}
