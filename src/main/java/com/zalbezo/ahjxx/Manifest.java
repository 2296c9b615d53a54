/*
 * Exposes one custom permission name, C2D_MESSAGE, as a string constant.
 */
package com.zalbezo.ahjxx;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalbezo.ahjxx.permission.C2D_MESSAGE";
    }
}
