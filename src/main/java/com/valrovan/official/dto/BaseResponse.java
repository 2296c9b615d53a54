/*
 * Holds the common fields parsed from every reply; subclasses add a typed data field.
 */
package com.valrovan.official.dto;

/**
 * 响应基类：ret 为0表示成功.
 */
public class BaseResponse {
	public int ret;
	public String msg;
}
