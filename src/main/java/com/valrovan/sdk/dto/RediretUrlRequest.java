/*
 * Request that carries a single url string for the game redirect lookup.
 */
package com.valrovan.sdk.dto;

import com.valrovan.official.dto.BaseRequest;

/**
 * 游戏重定向地址 /sdk/user/redirect.
 */
public class RediretUrlRequest extends BaseRequest {
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}
}
