/*
 * Order result, with data kept as a raw JsonObject read by key.
 */
package com.valrovan.sdk.dto;

import com.google.gson.ln.JsonObject;
import com.valrovan.official.dto.BaseResponse;

/**
 * 下单结果：订单号、名称、金额等.
 */
public class OrderResponse extends BaseResponse {
	public JsonObject data;
}
