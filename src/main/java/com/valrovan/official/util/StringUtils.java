package com.valrovan.official.util;

/**
 * 字符串工具.
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Builds a name kept hidden in the code. Hidden names are not decoded in this build: it always
	 * throws, and the caller's catch reports the plugin as absent.
	 */
	public static String charImplode(int[] codes) {
		throw new UnsupportedOperationException("hidden name not decoded");
	}
}
