/*
 * Diff-update check result. It holds an is_update flag as text, the current md5 and the new md5, a
 * download url and remark text; data is null unless filled.
 */
package com.valrovan.sdk.dto;

import com.valrovan.official.dto.BaseResponse;

/**
 * 差分更新检查结果.
 */
public class CheckDiffUpdateResponse extends BaseResponse {
	public Data data;

	public static class Data {
		private String is_update;
		private String md5;
		private String md5_new;
		private String url;
		private String remark;

		public String getIs_update() {
			return is_update;
		}

		public String getMd5() {
			return md5;
		}

		public String getMd5_new() {
			return md5_new;
		}

		public String getUrl() {
			return url;
		}

		public String getRemark() {
			return remark;
		}
	}
}
