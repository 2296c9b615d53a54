/*
 * Self-update check request with network type and version strings; fields never set stay null.
 */
package com.valrovan.sdk.dto;

import com.valrovan.official.dto.BaseRequest;

/**
 * 自更新检查 /sdk/check/update.
 */
public class CheckUpdateRequest extends BaseRequest {
	private String network;
	private String version;

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
