/*
 * Turns an InitResponse into typed settings. parse reads each value from response.data, converts
 * string flag codes into booleans, and copies the text values and the alive value as they are. The
 * result is a plain mutable holder whose getters and setters only store and return fields, so all
 * derivation happens once, inside parse.
 */
package com.valrovan.sdk.vo;

import com.valrovan.sdk.dto.InitResponse;

public class InitResult {
	private String accessToken;
	private String notice;
	/**
	 * isUpdate and isDiffUpdate both come from is_update, so parse never sets both to true.
	 */
	private boolean isUpdate;
	private boolean isDiffUpdate;
	private boolean isPush;
	private boolean isBarrage;
	private String barrageContent;
	private String loginNotice;
	private String payNotice;
	/**
	 * When the object is built by parse, isAllLog being true always comes with isLog being true.
	 */
	private boolean isLog;
	private boolean isAllLog;		//是否所有日志都上报
	private boolean isOpenLogin;
	private boolean isOpenPay;
	private long alive;
	private boolean isOta;			//是否整包更新
	private boolean isAutoLogin;	//是否自动登录
	private boolean isPayFailOver;
	private boolean isVertify;
	private String vertifyKey;
	private boolean isAntiAddiction;
	private String h5Url;
	
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public boolean isUpdate() {
		return isUpdate;
	}
	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	public boolean isDiffUpdate() {
		return isDiffUpdate;
	}
	public void setDiffUpdate(boolean isDiffUpdate) {
		this.isDiffUpdate = isDiffUpdate;
	}
	public boolean isPush() {
		return isPush;
	}
	public void setPush(boolean isPush) {
		this.isPush = isPush;
	}
	public boolean isBarrage() {
		return isBarrage;
	}
	public void setBarrage(boolean isBarrage) {
		this.isBarrage = isBarrage;
	}
	public String getLoginNotice() {
		return loginNotice;
	}
	public void setLoginNotice(String loginNotice) {
		this.loginNotice = loginNotice;
	}
	public String getPayNotice() {
		return payNotice;
	}
	public void setPayNotice(String payNotice) {
		this.payNotice = payNotice;
	}
	public boolean isLog() {
		return isLog;
	}
	public void setLog(boolean isLog) {
		this.isLog = isLog;
	}
	
	public boolean isAllLog() {
		return isAllLog;
	}
	public void setAllLog(boolean isAllLog) {
		this.isAllLog = isAllLog;
	}
	public String getBarrageContent() {
		return barrageContent;
	}
	public void setBarrageContent(String barrageContent) {
		this.barrageContent = barrageContent;
	}
	public boolean isOpenLogin() {
		return isOpenLogin;
	}
	public void setOpenLogin(boolean isOpenLogin) {
		this.isOpenLogin = isOpenLogin;
	}
	public boolean isOpenPay() {
		return isOpenPay;
	}
	public void setOpenPay(boolean isOpenPay) {
		this.isOpenPay = isOpenPay;
	}
	public long getAlive() {
		return alive;
	}
	public void setAlive(long alive) {
		this.alive = alive;
	}
	public boolean isOta() {
		return isOta;
	}
	public void setOta(boolean isOta) {
		this.isOta = isOta;
	}
	public boolean isAutoLogin() {
		return isAutoLogin;
	}
	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}
	public boolean isPayFailOver() {
		return isPayFailOver;
	}
	public void setPayFailOver(boolean isPayFailOver) {
		this.isPayFailOver = isPayFailOver;
	}
	public boolean isVertify() {
		return isVertify;
	}
	public void setVertify(boolean isVertify) {
		this.isVertify = isVertify;
	}
	public String getVertifyKey() {
		return vertifyKey;
	}
	public void setVertifyKey(String vertifyKey) {
		this.vertifyKey = vertifyKey;
	}
	public String getH5Url() {
		return h5Url;
	}
	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}
	
	public boolean isAntiAddiction() {
		return isAntiAddiction;
	}
	public void setAntiAddiction(boolean isAntiAddiction) {
		this.isAntiAddiction = isAntiAddiction;
	}
	
	/**
	 * Builds a fresh result and sets all its fields from the response; nothing is cached or shared
	 * between calls. Accessing response.data throws NullPointerException if data is null.
	 */
	public static InitResult parse(InitResponse response) {
		InitResult result = new InitResult();
		
		result.setAccessToken(response.data.getAccess_token());
		// Only the exact string "1" turns a flag on. Null, empty, "0" or any other text gives
		// false, and calling equals on the literal never throws for null.
		result.setBarrage("1".equals(response.data.getIs_barrage()));
		result.setBarrageContent(response.data.getBarrage_content());
		result.setLog("1".equals(response.data.getIs_log()));
		// is_log has three outcomes. "1" gives isLog true and isAllLog false. "2" first gets isLog
		// false from the line above, and then both are set true here. Anything else leaves both
		// false, with isAllLog keeping its default.
		if("2".equals(response.data.getIs_log())){
			result.setLog(true);
			result.setAllLog(true);
		}
		result.setLoginNotice(response.data.getLogin_notice());
		result.setNotice(response.data.getNotice());
		// The check_login and check_pay codes fill isOpenLogin and isOpenPay, so these field names
		// differ from the response keys.
		result.setOpenLogin("1".equals(response.data.getCheck_login()));
		result.setOpenPay("1".equals(response.data.getCheck_pay()));
		result.setPayNotice(response.data.getPay_notice());
		result.setAlive(response.data.getAlive());
		result.setPush("1".equals(response.data.getIs_push()));
		result.setUpdate("1".equals(response.data.getIs_update()));
		// An is_update of "1" means isUpdate true and isDiffUpdate false; "2" means the reverse;
		// any other value leaves both false.
		result.setDiffUpdate("2".equals(response.data.getIs_update()));
		result.setOta("1".equals(response.data.getIs_ota()));
		result.setAutoLogin("1".equals(response.data.getIs_autologin()));
		result.setPayFailOver("1".equals(response.data.getIs_pay_failover()));
		result.setVertify("1".equals(response.data.getIs_vertify()));
		// vertifyKey and h5Url are copied even when the matching flag is false; no field is
		// cleared based on another.
		result.setVertifyKey(response.data.getVertify_key());
		result.setH5Url(response.data.getH5_url());
		result.setAntiAddiction("1".equals(response.data.getIs_anti_addiction()));
		
		return result;
	}
	
}
