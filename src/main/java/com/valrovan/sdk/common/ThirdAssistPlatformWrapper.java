package com.valrovan.sdk.common;

/**
 * 由游戏或渠道代码注册的辅助平台（AssistSdkManager.setWrapper）.
 */
public abstract class ThirdAssistPlatformWrapper implements ThirdAssistPlatform {
}
