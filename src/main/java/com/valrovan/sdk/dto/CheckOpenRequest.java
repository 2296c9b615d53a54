package com.valrovan.sdk.dto;

import com.valrovan.official.dto.BaseRequest;

/**
 * 登录、支付开放校验 /sdk/user/check, /sdk/pay/check.
 */
public class CheckOpenRequest extends BaseRequest {
}
