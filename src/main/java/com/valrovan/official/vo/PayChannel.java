/*
 * Holds a payment channel response: amount in cents, a notice, tips and a list of ChannelInfo.
 * Each channel's icon arrives as Base64 text and is decoded into a Bitmap on every getIconResBmp
 * call, without caching.
 */
package com.valrovan.official.vo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.List;

/**
 * 支付渠道列表（/V4/order/payment 的返回）.
 */
public class PayChannel {
	public static final String PAY_TYPE_UPACP = "upacp";
	public static final String PAY_TYPE_ALIPAY = "alipay";
	public static final String PAY_TYPE_WECHAT = "wechat";

	private String lnTips;
	/** 金额（分）. */
	public long amount;
	public String notice;
	public List<ChannelInfo> channels;

	public String getLnTips() {
		return lnTips;
	}

	public static class ChannelInfo {
		private String name;
		private String identify;
		private String clientIdentify;
		private boolean isSdk;
		/** 图标：Base64 编码的图片. */
		private String icon;

		/**
		 * Returns null for a missing icon and for malformed Base64, and decodeByteArray also gives
		 * null for bytes that are not an image.
		 */
		public Bitmap getIconResBmp() {
			if (icon == null || icon.length() == 0) {
				return null;
			}
			try {
				byte[] b = Base64.decode(icon, Base64.DEFAULT);
				return BitmapFactory.decodeByteArray(b, 0, b.length);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

		/**
		 * Returns the same system drawable for every channel, whatever its icon data.
		 */
		public int getIconResId() {
			return android.R.drawable.ic_menu_more;
		}

		public String getName() {
			return name;
		}

		public boolean isSdk() {
			return isSdk;
		}

		public String getIdentify() {
			return identify;
		}

		public String getClientIdentify() {
			return clientIdentify;
		}
	}
}
