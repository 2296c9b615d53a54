/*
 * Single-method callback that receives a GooglePay instance in onReady.
 */
package com.zalbezo.gp.listener;

import com.zalbezo.gp.GooglePay;

public interface OnGooglePayReadyListener {
    void onReady(GooglePay gppay);
}
