/*
 * Diff-update check request that carries only the version code, as a String.
 */
package com.valrovan.sdk.dto;

import com.valrovan.official.dto.BaseRequest;

/**
 * 差分更新检查 /sdk/check/diff.
 */
public class CheckDiffUpdateRequest extends BaseRequest {
	private String version_code;

	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}
}
