/*
 * Single callback that receives a ValrovanPayCallbackInfo through onFinish.
 */
package com.valrovan.library.callback;

import com.valrovan.library.model.ValrovanPayCallbackInfo;

public interface PayCallback {
	public void onFinish(ValrovanPayCallbackInfo info);
}
