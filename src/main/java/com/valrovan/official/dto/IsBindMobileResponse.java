/*
 * Bind-status reply whose data gives is_bind as text, plus the mobile number.
 */
package com.valrovan.official.dto;

public class IsBindMobileResponse extends BaseResponse {
	public Data data;

	public static class Data {
		/** "1" 已绑定. */
		public String is_bind;
		public String mobile;
	}
}
