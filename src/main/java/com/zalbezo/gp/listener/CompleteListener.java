/*
 * Single-method callback signalling completion, carrying no result value.
 */
package com.zalbezo.gp.listener;

public interface CompleteListener {
    void onComplete();
}
