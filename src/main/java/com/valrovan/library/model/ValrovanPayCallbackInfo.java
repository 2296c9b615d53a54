package com.valrovan.library.model;

/**
 * 支付结果，由渠道交给 PayCallback
 */
public class ValrovanPayCallbackInfo {
}
