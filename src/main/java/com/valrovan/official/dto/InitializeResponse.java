/*
 * Initialize reply. On success InitialManager stores its data as the process-wide init result.
 */
package com.valrovan.official.dto;

import com.valrovan.official.common.ValroVanContext;

public class InitializeResponse extends BaseResponse {
	public ValroVanContext.InitResultBean data;
}
