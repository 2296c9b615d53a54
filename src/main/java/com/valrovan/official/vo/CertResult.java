/*
 * Builds cert settings from server strings through parseResult and holds one static close
 * callback. certClose hands the event to the registered callback at most once, because the slot is
 * cleared before the call.
 */
package com.valrovan.official.vo;

/**
 * 实名认证信息：time 0 不需认证，1 登录时，2 支付时.
 */
public class CertResult {

	public interface CertCallback {
		void onClose(boolean isSuccess, boolean isForce);
	}

	private static CertCallback sCallback;

	private int time;
	private String url;
	private boolean force;
	private int force_cert_status;

	public static CertResult parseResult(String certType, String certUrl, String isForceCert, String forceCertStatus) {
		CertResult r = new CertResult();
		// toInt trims the text first, so " 2 " gives 2. Null or non-numeric text such as "x" gives
		// 0, so a bad value reads as 0.
		r.time = toInt(certType);
		r.url = certUrl;
		// Only the exact string "1" sets force; "true" or " 1" leave it false.
		r.force = "1".equals(isForceCert);
		r.force_cert_status = toInt(forceCertStatus);
		return r;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static void setCertCallback(CertCallback callback) {
		sCallback = callback;
	}

	/** 认证界面关闭：回调一次后清除. */
	public static void certClose(boolean isSuccess, boolean isForce) {
		CertCallback callback = sCallback;
		sCallback = null;
		if (callback != null) {
			callback.onClose(isSuccess, isForce);
		}
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public boolean isForce() {
		return force;
	}

	public int getForce_cert_status() {
		return force_cert_status;
	}
}
