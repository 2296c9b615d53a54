/*
 * Stand-in for Google Play billing (an outside service that can't be had here), behind the SDK's GooglePay.
 * No Play store answers here, so each purchase answers unpaid (response 1, user cancelled) unless a test's
 * own call to setPaidForTest has set that sku paid; a price query fails, since no store catalogue is reachable.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Intent;

import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.ui.CnPayDialog;
import com.zalbezo.gp.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class GooglePay {
    /**
     * Static, so a sku marked paid applies to whichever instance pays next.
     */
    private static final Set<String> paidSkus = new HashSet<String>();

    private OnGooglePayListener onGooglePayListener;
    private CnPayDialog.OnPayDialogListener onPayDialogListener;

    /** For tests only: the next purchase of this sku is paid. */
    public static void setPaidForTest(String sku) {
        paidSkus.add(sku);
    }

    public void setOnPayDialogListener(CnPayDialog.OnPayDialogListener listener) {
        onPayDialogListener = listener;
    }

    public void setOnGooglePayListener(OnGooglePayListener listener) {
        onGooglePayListener = listener;
    }

    public void pay(Activity activity, String gameSrv, String playerId, String sdkUid, String product, String amount, String orderId, String sku, String ctext) {
        LogUtil.d("google pay " + sku + " order=" + orderId + " srv=" + gameSrv + " role=" + playerId + " uid=" + sdkUid);
        // The defaults describe the unpaid answer: code "1", with googleOrderId and receipt left
        // empty.
        String code = "1";
        String googleOrderId = "";
        String receipt = "";
        String msg = "user cancelled";
        // remove makes the paid mark one-shot. A second purchase of the same sku answers unpaid
        // again.
        if (paidSkus.remove(sku)) {
            try {
                googleOrderId = "GPA." + UUID.randomUUID();
                // developerPayload carries the game's orderId, so the receipt ties back to that
                // order.
                receipt = new JSONObject().put("orderId", googleOrderId).put("productId", sku)
                        .put("developerPayload", orderId).put("purchaseToken", UUID.randomUUID().toString()).toString();
                code = "0";
                msg = "ok";
            } catch (JSONException e) {
                msg = e.toString();
            }
        }
        // With no listener the result is dropped. onPayResult always runs before
        // onPayResultDetail.
        if (onGooglePayListener != null) {
            try {
                onGooglePayListener.onPayResult(new JSONObject().put("code", code).put("orderId", orderId)
                        .put("googleOrderId", googleOrderId).put("msg", msg).toString());
            } catch (JSONException e) {
                LogUtil.d(e.toString());
            }
            onGooglePayListener.onPayResultDetail(code, googleOrderId, receipt, msg);
        }
    }

    public void queryPrices(ArrayList<String> skus, OnQueryPricesListener listener) {
        // Always fails. listener must not be null.
        listener.onFailure("Google Play store unavailable: no prices for " + skus);
    }

    /** No Play store screen is opened here, so no activity result is billing's own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * After destroy, pay still runs but reports to no one.
     */
    public void destroy() {
        onGooglePayListener = null;
        onPayDialogListener = null;
    }
}
