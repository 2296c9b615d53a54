/*
 * Callback type for SdkCore.initService, adding nothing to ActionListener.
 */
package com.zalbezo.gp.listener;

public interface OnActiveListener extends ActionListener {
}
