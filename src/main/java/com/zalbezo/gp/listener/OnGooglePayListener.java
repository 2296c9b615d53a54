/*
 * Google Play payment callback type adding nothing to PayListener's methods.
 */
package com.zalbezo.gp.listener;

public interface OnGooglePayListener extends PayListener {
}
