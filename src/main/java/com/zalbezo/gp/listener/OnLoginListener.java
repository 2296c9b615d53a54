package com.zalbezo.gp.listener;

/**
 * LoginDialog reports sign-in through this, via onToken or onTokenError.
 */
public interface OnLoginListener extends TokenListener {
}
