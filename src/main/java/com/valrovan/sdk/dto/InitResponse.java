/*
 * Parsed answer of SDK initialization. It holds an access token plus switches and text for later
 * SDK behaviour: barrage, logging, login and pay checks and notices, push, update, OTA, auto
 * login, pay failover, verification, a web url and anti-addiction. Every switch is a String rather
 * than a boolean, so callers compare text. data is a public field that stays null unless filled,
 * and the class offers getters only.
 */
package com.valrovan.sdk.dto;

import com.valrovan.official.dto.BaseResponse;

/**
 * 初始化结果.
 */
public class InitResponse extends BaseResponse {
	public Data data;

	public static class Data {
		private String access_token;
		private String is_barrage;
		private String barrage_content;
		private String is_log;
		private String login_notice;
		private String notice;
		private String check_login;
		private String check_pay;
		private String pay_notice;
		/**
		 * The only numeric field, a long that is 0 when not set.
		 */
		private long alive;
		private String is_push;
		private String is_update;
		private String is_ota;
		private String is_autologin;
		private String is_pay_failover;
		/**
		 * Verification switch and its key, both strings.
		 */
		private String is_vertify;
		private String vertify_key;
		private String h5_url;
		private String is_anti_addiction;

		public String getAccess_token() {
			return access_token;
		}

		public String getIs_barrage() {
			return is_barrage;
		}

		public String getBarrage_content() {
			return barrage_content;
		}

		public String getIs_log() {
			return is_log;
		}

		public String getLogin_notice() {
			return login_notice;
		}

		public String getNotice() {
			return notice;
		}

		public String getCheck_login() {
			return check_login;
		}

		public String getCheck_pay() {
			return check_pay;
		}

		public String getPay_notice() {
			return pay_notice;
		}

		public long getAlive() {
			return alive;
		}

		public String getIs_push() {
			return is_push;
		}

		public String getIs_update() {
			return is_update;
		}

		public String getIs_ota() {
			return is_ota;
		}

		public String getIs_autologin() {
			return is_autologin;
		}

		public String getIs_pay_failover() {
			return is_pay_failover;
		}

		public String getIs_vertify() {
			return is_vertify;
		}

		public String getVertify_key() {
			return vertify_key;
		}

		public String getH5_url() {
			return h5_url;
		}

		public String getIs_anti_addiction() {
			return is_anti_addiction;
		}
	}
}
