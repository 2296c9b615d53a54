package com.valrovan.official.util;
import java.security.SecureRandom;

/**
 * 字符串工具.
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		// Whitespace-only strings count as blank but not as empty.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Builds a name kept hidden in the code. Hidden names are not decoded in this build: it always
	 * throws, and the caller's catch reports the plugin as absent.
	 */
	public static String charImplode(int[] codes) {
		throw new UnsupportedOperationException("hidden name not decoded");
	}

	private static final String CHAR_AND_NUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/** length 个随机字母与数字. */
	public static String getCharAndNum(int length) {
		// Each of the 62 characters is equally likely. Length 0 gives an empty string, and a
		// negative length makes the StringBuilder throw.
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHAR_AND_NUM.charAt(random.nextInt(CHAR_AND_NUM.length())));
		}
		return sb.toString();
	}
}
