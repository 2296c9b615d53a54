/*
 * Adds no fields, so the body holds only whichever base fields are set.
 */
package com.valrovan.official.dto;

public class GuestLoginRequest extends BaseRequest {
}
