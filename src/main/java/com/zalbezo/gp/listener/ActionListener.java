/*
 * Callback reporting completion, or failure with a code and message.
 */
package com.zalbezo.gp.listener;

public interface ActionListener {
    void onComplete();
    void onError(String code, String message);
}
