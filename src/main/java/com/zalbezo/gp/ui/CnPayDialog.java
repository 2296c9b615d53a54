/*
 * Shows a two-button choice as soon as it is constructed. Google Play passes every order field to
 * GooglePay.pay, while Alipay packs the order into JSON for the game's OnAliPayListener. The
 * Alipay listener is read at click time, so setting it after construction, with the dialog already
 * showing, still takes effect.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalbezo.gp.GooglePay;
import com.zalbezo.gp.listener.OnAliPayListener;
import com.zalbezo.gp.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式：Google Play 由 GooglePay 支付，支付宝把订单交给游戏
 */
public class CnPayDialog {

    /**
     * Marker interface without methods.
     */
    public interface OnPayDialogListener {
    }

    /**
     * While null, the Alipay button only closes the dialog.
     */
    private OnAliPayListener onAliPayListener;

    public CnPayDialog(final Activity activity, final String serverId, final String roleId, final String sdkUid, final String product,
                       final String amount, final String orderId, final String sku, final String ctext, final GooglePay googlePay) {
        new AlertDialog.Builder(activity).setTitle("选择支付方式").setMessage(product + "  " + amount)
                .setPositiveButton("Google Play", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null GooglePay this button closes the dialog without paying.
                        if (googlePay != null) {
                            googlePay.pay(activity, serverId, roleId, sdkUid, product, amount, orderId, sku, ctext);
                        }
                    }
                })
                .setNegativeButton("支付宝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onAliPayListener == null) {
                            return;
                        }
                        try {
                            // The keys are serverId, roleId, sdkUid, product, amount, orderId and
                            // ctext, with no sku; JSONObject.put drops a key whose value is null.
                            onAliPayListener.onAliPay(new JSONObject().put("serverId", serverId).put("roleId", roleId)
                                    .put("sdkUid", sdkUid).put("product", product).put("amount", amount)
                                    .put("orderId", orderId).put("ctext", ctext).toString());
                        } catch (JSONException e) {
                            // On failure the listener gets nothing and the error is only logged.
                            LogUtil.d(e.toString());
                        }
                    }
                }).show();
    }

    public void setOnAliPayListener(OnAliPayListener onAliPayListener) {
        this.onAliPayListener = onAliPayListener;
    }
}
