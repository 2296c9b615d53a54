/*
 * Parsed answer of the compatible-update check; data holds the download links, hashes, size and
 * text for the update prompt.
 */
package com.valrovan.sdk.dto;

import com.valrovan.official.dto.BaseResponse;

/**
 * 更新检查结果.
 */
public class CheckCompatUpdateResponse extends BaseResponse {
	/**
	 * Stays null unless filled, so check it before use.
	 */
	public Data data;

	public static class Data {
		private String is_force;
		private String update_type;
		private String md5;
		private String url;
		/**
		 * Size as a long; it is 0 when not set.
		 */
		private long length;
		private String title;
		private String remark;
		private String full_url;
		private String full_md5;
		/**
		 * Flags such as is_force and is_confirm are strings, so callers compare text, not
		 * booleans.
		 */
		private String is_confirm;

		public String getIs_force() {
			return is_force;
		}

		public String getUpdate_type() {
			return update_type;
		}

		public String getMd5() {
			return md5;
		}

		public String getUrl() {
			return url;
		}

		public long getLength() {
			return length;
		}

		public String getTitle() {
			return title;
		}

		public String getRemark() {
			return remark;
		}

		public String getFull_url() {
			return full_url;
		}

		public String getFull_md5() {
			return full_md5;
		}

		public String getIs_confirm() {
			return is_confirm;
		}

		/**
		 * The only setter, so is_force is the one field callers can change after parsing.
		 */
		public void setIs_force(String is_force) {
			this.is_force = is_force;
		}
	}
}
