/*
 * Callback receiving either success data or a failure message, both strings.
 */
package com.zalbezo.gp.listener;

public interface ResponseListener {
     void onSuccess(String data);
     void onFailure(String errMsg);
}
