/*
 * Runs the payment screen's server calls. It converts the entered amount to hundredths and fetches
 * the pay channels, then places web, UPPay or AliPay orders. Every request goes through
 * OkHttpAsyncTask with a PayResponse. Any request error is shown, reported to the charge-failure
 * callback, and closes the view. A successful order passes its response fields, plus the caller's
 * own amount and payIdentify, to the matching view callback.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.common.Constant;
import com.valrovan.official.contract.PayContract;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.PayChannel;

public class PayPresenter implements PayContract.Presenter {
	private final PayContract.View mView;
	private final Context mContext;

	public PayPresenter(PayContract.View view, Context context) {
		mView = view;
		mContext = context;
	}

	/**
	 * Channel-list reply. Its data feeds the coin info, the amount, the channel list and the
	 * notice to the view.
	 */
	public static class PayChannelResponse extends BaseResponse {
		public PayChannel data;
	}

	/**
	 * One reply shape serves every order kind, and each order callback reads only the fields its
	 * channel uses.
	 */
	public static class OrderResponse extends BaseResponse {
		public Order data;

		public static class Order {
			public String url, hackjs, tn, serverMode, orderId, partner, seller_email, private_key, notify_url, callback_url;
		}
	}

	/** 出错：提示，通知支付失败，关闭界面. */
	private abstract class PayResponse<T> extends ViewResponse<T> {
		/**
		 * Binds the outer presenter's view, so ViewResponse's handling targets the pay screen.
		 */
		PayResponse() {
			super(mView);
		}

		@Override
		public void onError(ValroVanFusionException e) {
			fail(e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * Shared failure exit for both local validation errors and request errors. It shows the
	 * message, passes code and message to CallbackHelper.onChargeFailure, then quits the view.
	 */
	private void fail(int code, String msg) {
		mView.showError(msg);
		CallbackHelper.onChargeFailure(code, msg);
		mView.quit();
	}

	@Override
	public void getPayChannelList(String amount) {
		long fen;
		try {
			// Rounds the decimal amount to an integer count of hundredths. For example, "6.5"
			// gives 650, while "0.004" gives 0 and is then rejected as non-positive.
			fen = Math.round(Double.parseDouble(amount) * 100);
		} catch (Exception e) {
			fail(-105, Constant.Message.PAY_AMOUNT_INVALID);
			return;
		}
		// Zero and negative amounts use the same code -105, but with a different message.
		if (fen <= 0) {
			fail(-105, Constant.Message.PAY_AMOUNT_NEGATIVE);
			return;
		}
		// The request carries the rounded hundredths value, not the original text.
		new OkHttpAsyncTask<PayChannelResponse>(new PayResponse<PayChannelResponse>() {
			@Override
			public void onComplete(PayChannelResponse t) {
				// The view receives coin info first, then the amount and channels, then the
				// notice, all from the same data object.
				mView.onGetCoinInfo(t.data);
				mView.onGetChannelList(t.data.amount, t.data.channels);
				mView.onShowNotice(t.data.notice);
			}
		}, PayChannelResponse.class, mContext).execute(NetMsgHandler.createGetPayChannelRequest(fen));
	}

	/**
	 * Common order path: posts the request and routes the parsed OrderResponse to the given
	 * callback.
	 */
	private void order(BaseRequest req, PayResponse<OrderResponse> response) {
		new OkHttpAsyncTask<OrderResponse>(response, OrderResponse.class, mContext).execute(req);
	}

	@Override
	public void placeWebOrder(String orderId, String goodName, final long amount, final String payIdentify, String serverNo,
			String roleId, String roleName, String roleLevel, String extension) {
		// On success the view gets the returned url and hackjs. The amount and payIdentify come
		// from this call's arguments, not from the reply.
		order(NetMsgHandler.createWebOrderRequest(orderId, goodName, amount, payIdentify, serverNo, roleId, roleName, roleLevel, extension),
				new PayResponse<OrderResponse>() {
					@Override
					public void onComplete(OrderResponse t) {
						mView.onPlaceWebOrderSucc(t.data.url, t.data.hackjs, amount, payIdentify);
					}
				});
	}

	@Override
	public void placeUPPayOrder(String orderId, String goodName, final long amount, final String payIdentify, String serverNo,
			String roleId, String roleName, String roleLevel, String extension) {
		// Uses the SDK order request. Success passes tn and serverMode to the view.
		order(NetMsgHandler.createSdkOrderRequest(orderId, goodName, amount, payIdentify, serverNo, roleName, roleId, roleLevel, extension),
				new PayResponse<OrderResponse>() {
					@Override
					public void onComplete(OrderResponse t) {
						mView.onPlaceUPPayOrderSucc(t.data.tn, t.data.serverMode, amount, payIdentify);
					}
				});
	}

	@Override
	public void placeAliPayOrder(String orderId, String goodName, final long amount, final String payIdentify, String serverNo,
			String roleId, String roleName, String roleLevel, String extension) {
		// Shares the SDK order request with placeUPPayOrder. Only the fields read from the reply
		// differ: order id, partner, seller email, key, notify url and callback url.
		order(NetMsgHandler.createSdkOrderRequest(orderId, goodName, amount, payIdentify, serverNo, roleName, roleId, roleLevel, extension),
				new PayResponse<OrderResponse>() {
					@Override
					public void onComplete(OrderResponse t) {
						OrderResponse.Order o = t.data;
						mView.onPlaceAliPayOrderSucc(o.orderId, o.partner, o.seller_email, o.private_key, o.notify_url, o.callback_url, amount, payIdentify);
					}
				});
	}
}
