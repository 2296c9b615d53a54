/*
 * Stand-in for android.support.multidex.MultiDex (support library, not served here). On ART, which loads
 * every dex of an apk itself, install has nothing to do; so it does nothing here either.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
