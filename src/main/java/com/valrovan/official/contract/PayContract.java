/*
 * Payment pair. The presenter fetches the channel list for an amount given in yuan as a String and
 * places web, UPPay or AliPay orders. The view gets one success callback per order kind, carrying
 * what that kind needs to continue plus the amount and payIdentify. Notices and errors reach the
 * view through onShowNotice and showError.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.PayChannel;

import java.util.List;

public interface PayContract {

	interface View extends IBaseView {
		void onGetCoinInfo(PayChannel payCoinInfo);

		void onGetChannelList(long amount, List<PayChannel.ChannelInfo> channelList);

		void onShowNotice(String msg);

		void onPlaceWebOrderSucc(String url, String hackjs, long amount, String payIdentify);

		void onPlaceUPPayOrderSucc(String tn, String serverMode, long amount, String payIdentify);

		void onPlaceAliPayOrderSucc(String orderId, String partner, String seller_email, String private_key,
				String notify_url, String callback_url, long amount, String payIdentify);
	}

	interface Presenter {
		/** 金额单位：元. */
		void getPayChannelList(String amount);

		/**
		 * All three place calls take the same nine parameters, so one set of order values can be
		 * sent to whichever channel is chosen.
		 */
		void placeWebOrder(String orderId, String goodName, long amount, String payIdentify, String serverNo,
				String roleId, String roleName, String roleLevel, String extension);

		void placeUPPayOrder(String orderId, String goodName, long amount, String payIdentify, String serverNo,
				String roleId, String roleName, String roleLevel, String extension);

		void placeAliPayOrder(String orderId, String goodName, long amount, String payIdentify, String serverNo,
				String roleId, String roleName, String roleLevel, String extension);
	}
}
