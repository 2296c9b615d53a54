/*
 * Reads one application meta-data value from the manifest and turns whatever type Android parsed
 * into a string. For example, an integer 10 comes back as "10"; a missing key gives null.
 */
package com.valrovan.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AndroidUtil {

	/**
	 * 读取 manifest 中 application 的 meta-data，没有时返回 null（数字值也以字符串返回）
	 */
	public static String getMetaDataString(Context context, String key) throws PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		Object value = info.metaData == null ? null : info.metaData.get(key);
		return value == null ? null : String.valueOf(value);
	}
}
