/*
 * Initialization callback receiving a single message string in onInit.
 */
package com.zalbezo.gp.listener;

public interface OnInitListener {
    void onInit(String message);
}
