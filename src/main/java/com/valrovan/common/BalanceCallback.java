/*
 * Receives a balance, passed as a string, through one success callback.
 */
package com.valrovan.common;

public interface BalanceCallback {
    void success(String balance);
}
