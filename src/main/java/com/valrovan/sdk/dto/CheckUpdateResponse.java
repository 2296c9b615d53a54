/*
 * Self-update check result. data gives the is_update flag as text, plus a title, remark and url,
 * and is null unless filled.
 */
package com.valrovan.sdk.dto;

import com.valrovan.official.dto.BaseResponse;

/**
 * 自更新检查结果.
 */
public class CheckUpdateResponse extends BaseResponse {
	public Data data;

	public static class Data {
		private String is_update;
		private String title;
		private String remark;
		private String url;

		public String getIs_update() {
			return is_update;
		}

		public String getTitle() {
			return title;
		}

		public String getRemark() {
			return remark;
		}

		public String getUrl() {
			return url;
		}
	}
}
