/*
 * Receives order data from CnPayDialog's Alipay button as a JSON string.
 */
package com.zalbezo.gp.listener;

public interface OnAliPayListener {
    /**
     * 选择支付宝时交给游戏的订单（JSON）
     */
    void onAliPay(String jsonData);
}
