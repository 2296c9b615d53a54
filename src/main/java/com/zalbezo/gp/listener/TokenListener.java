/*
 * Callback delivering a token string, or an error code and message.
 */
package com.zalbezo.gp.listener;

public interface TokenListener {

    void onToken(String token);

    void onTokenError(String code, String msg);
}
