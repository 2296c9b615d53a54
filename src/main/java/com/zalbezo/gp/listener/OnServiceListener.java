package com.zalbezo.gp.listener;

public interface OnServiceListener {
    void onSuccess();
    /**
     * Paired success and error callbacks with no result or error argument.
     */
    void onError();
}
