/*
 * Login reply. data holds the account, token, uid, password and several flag values as strings. It
 * exposes read-only getters, and nothing in this class sets those fields.
 */
package com.valrovan.official.dto;

public class LoginResponse extends BaseResponse {
	public Data data;

	public static class Data {
		private String account;
		private String token;
		private String uid;
		/** Base64. */
		private String passwd;
		/**
		 * Flags such as is_bind, is_guest and is_force_cert stay as raw strings, so callers
		 * compare the text themselves.
		 */
		private String is_bind;
		private String is_guest;
		private String cert_type;
		private String cert_url;
		private String is_force_cert;
		private String force_cert_status;

		public String getAccount() {
			return account;
		}

		public String getToken() {
			return token;
		}

		public String getUid() {
			return uid;
		}

		public String getPasswd() {
			return passwd;
		}

		public String getIs_bind() {
			return is_bind;
		}

		public String getIs_guest() {
			return is_guest;
		}

		public String getCert_type() {
			return cert_type;
		}

		public String getCert_url() {
			return cert_url;
		}

		public String getIs_force_cert() {
			return is_force_cert;
		}

		public String getForce_cert_status() {
			return force_cert_status;
		}
	}
}
