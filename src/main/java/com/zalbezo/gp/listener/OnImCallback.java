package com.zalbezo.gp.listener;

/**
 * Outcome of SdkCore.showIM: onSuccess when closed, onError when it cannot open.
 */
public interface OnImCallback {
    void onSuccess();

    void onError();
}
