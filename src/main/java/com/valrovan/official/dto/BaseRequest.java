/*
 * Serves as the base of all request objects. It holds the shared credential and time fields and,
 * by reflection, turns any subclass's fields into a URL-encoded form body. apiUrl is transient, so
 * it stays out of the body.
 */
package com.valrovan.official.dto;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;

/**
 * 请求基类：除接口地址外，请求的各字段以表单形式提交.
 */
public class BaseRequest {
	/**
	 * Kept out of getHttpPostContent by being transient; the endpoint is exposed through getApiUrl
	 * instead.
	 */
	private transient String apiUrl;
	private String appsecret;
	private String access_token;
	private String time;

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public void setAppsecret(String appsecret) {
		this.appsecret = appsecret;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * 表单内容：name=value&amp;...，值为UTF-8编码，空值不发送.
	 */
	public String getHttpPostContent() {
		StringBuilder sb = new StringBuilder();
		// Walks from the subclass up to BaseRequest, so subclass fields come before base fields.
		// For example, a LoginRequest with only uname and time set gives uname=a&time=1.
		for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Skipping static and transient fields is what drops apiUrl.
				if (Modifier.isStatic(m) || Modifier.isTransient(m)) {
					continue;
				}
				try {
					// Required because every field here is private.
					f.setAccessible(true);
					Object v = f.get(this);
					// Null fields are omitted entirely, but an empty string is still sent as
					// name=.
					if (v != null) {
						// Values go through String.valueOf and are URL-encoded as UTF-8, so a
						// space becomes +.
						sb.append(sb.length() == 0 ? "" : "&").append(f.getName()).append('=')
								.append(URLEncoder.encode(String.valueOf(v), "UTF-8"));
					}
				} catch (IllegalAccessException | UnsupportedEncodingException e) {
					// A failing field is printed and skipped, and the rest of the body is still
					// built.
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
}
