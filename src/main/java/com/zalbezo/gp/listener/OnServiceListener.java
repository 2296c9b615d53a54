package com.zalbezo.gp.listener;

public interface OnServiceListener {
    void onStart();
    /**
     * Paired start and finish callbacks with no result or error argument.
     */
    void onFinish();
}
