package com.zalbezo.gp.listener;

/**
 * Price query callback type adding nothing to ResponseListener.
 */
public interface OnQueryPricesListener extends ResponseListener {
}
