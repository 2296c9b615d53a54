/*
 * Payment result callback, receiving either raw JSON or separate code, order id, receipt and
 * message.
 */
package com.zalbezo.gp.listener;

public interface PayListener {

    void onPayResult(String jsonData);
    void onPayResultDetail(String code, String googleOrderId, String receipt, String msg);
}
