/*
 * Single callback with a no-argument onFinish notice.
 */
package com.valrovan.library.callback;

public interface QuitCallback {
	public void onFinish();
}
