package com.valrovan.sdk.dto;

import com.valrovan.official.dto.BaseResponse;

/**
 * 在线时长上报结果.
 */
public class UploadOnlineResponse extends BaseResponse {
}
