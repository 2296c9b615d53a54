/*
 * Stand-in for the Facebook SDK's FacebookSdk (not served here): nothing to set up, no Facebook service.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
