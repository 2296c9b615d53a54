package com.valrovan.sdk;

/**
 * 融合SDK的构建配置，LogUtil 按名称读取各类日志开关.
 */
public final class BuildConfig {
    public static final boolean NETWORK_DEBUG = true;
    public static final boolean INFO_DEBUG = true;
    public static final boolean DATA_DEBUG = false;
}
