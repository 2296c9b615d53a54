package com.valrovan.lmcq;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
