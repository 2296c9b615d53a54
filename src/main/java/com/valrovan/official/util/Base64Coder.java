/*
 * Decodes Base64 text with Android's DEFAULT flags and reads the bytes as UTF-8; malformed input
 * throws IllegalArgumentException.
 */
package com.valrovan.official.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 解码（UTF-8文本）.
 */
public class Base64Coder {

	public static String decodeString(String s) {
		return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
