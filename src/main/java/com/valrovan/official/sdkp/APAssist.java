/*
 * doPay never starts a payment: it reports failure -106 to CallbackHelper's charge listener with a
 * message looked up by resource name, so callers see an ordinary charge failure. newInstance keeps
 * only the activity that this lookup needs.
 */
package com.valrovan.official.sdkp;

import android.app.Activity;

import com.valrovan.official.open.CallbackHelper;
import com.valrovan.sdk.util.ResourcesUtil;

/**
 * 支付宝原生支付。此版本未打包支付宝SDK，支付时报告不支持（-106）.
 */
public class APAssist {
	private final Activity mActivity;

	private APAssist(Activity activity) {
		mActivity = activity;
	}

	public static APAssist newInstance(Activity activity, String partner, String seller_email, String private_key,
			String notify_url, String callback_url) {
		return new APAssist(activity);
	}

	public void doPay(String orderId, String goodName, String desc, long amount) {
		CallbackHelper.onChargeFailure(-106, mActivity.getString(ResourcesUtil.get().getString("ln4_py_apay_not_support")));
	}
}
