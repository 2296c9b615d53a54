/*
 * Places a game payment order through an asynchronous HTTP task, showing the server's pay notice
 * first when one is configured. order wraps the caller's listener so that a null listener is
 * allowed. It builds a cancellable OkHttpAsyncTask with the network-error retry dialog turned on.
 * The task runs either immediately or only after the user closes the notice dialog. The amount is
 * sent as its decimal string, so 600 becomes "600". PayManager itself is a lazily created
 * singleton.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.official.util.StringUtils;

/**
 * 支持乐牛的支付
 */
public class PayManager {

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static PayManager sInstance;

    private PayManager() {
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public synchronized static PayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    /**
     * 下单
     */
    public void order(final Context context, final long amount, final String ext,
                      final String level, final String orderId, final String goodsName, final String roleId, final String roleName,
                      final String serverNo, final IResponse<OrderResponse> responseListener, final boolean valroVanOrder) {
        // The wrapper forwards onStart, onComplete and onError to responseListener only when it is
        // non-null. The final true argument enables the retry dialog that the task shows after a
        // transport failure.
        final OkHttpAsyncTask<OrderResponse> orderTask = new OkHttpAsyncTask<OrderResponse>(new IResponse<OrderResponse>() {
            @Override
            public void onStart() {
                if (responseListener != null){
                    responseListener.onStart();
                }
            }

            @Override
            public void onComplete(OrderResponse t) {
                if (responseListener != null){
                    responseListener.onComplete(t);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                if (responseListener != null){
                    responseListener.onError(e);
                }
            }
        }, OrderResponse.class, context, true);
        orderTask.setCancelAble(true);

        // FusionSdkContext.initResult is dereferenced here, so initialization must have filled it
        // before order is called. A non-empty pay notice defers the request until the dialog
        // closes.
        if(!StringUtils.isEmpty(FusionSdkContext.initResult.getPayNotice())){
            FusionNoticeDialogActivity.showNoticeDialog(context,
                    Constant.Message.GLOBAL_NOTICE, FusionSdkContext.initResult.getPayNotice(), new FusionNoticeDialogActivity.OnNoticeListener() {
                        @Override
                        public void onClose() {
                            // valroVanOrder only picks the request builder; the two builders differ
                            // only in is_lnpay ("1" versus "0").
                            if (valroVanOrder){
                                // The request is built inside onClose, so its time field records
                                // when the notice was dismissed, not when order was called.
                                orderTask.execute(NetMsgHandler.createValroVanOrderRequest(
                                        String.valueOf(amount),  ext,  level,  orderId,  goodsName,  roleId,  roleName,  serverNo));
                            }else {
                                orderTask.execute(NetMsgHandler.createOrderRequest(
                                        String.valueOf(amount),  ext,  level,  orderId,  goodsName,  roleId,  roleName,  serverNo));
                            }
                        }
                    });
        }else {
            // With no notice configured, the same builder choice runs straight away on the calling
            // thread.
            if (valroVanOrder){
                orderTask.execute(NetMsgHandler.createValroVanOrderRequest(
                        String.valueOf(amount),  ext,  level,  orderId,  goodsName,  roleId,  roleName,  serverNo));
            }else {
                orderTask.execute(NetMsgHandler.createOrderRequest(
                        String.valueOf(amount),  ext,  level,  orderId,  goodsName,  roleId,  roleName,  serverNo));
            }
        }
    }

}
