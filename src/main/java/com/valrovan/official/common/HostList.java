/*
 * Builds the server address lists once, in the static initializer, from application meta-data read
 * through ValroVanContext.context. If that context is null when the class is first used, or the
 * manifest has no meta-data, both the default list and HOSTS stay empty and are never reloaded.
 * Each comma-separated address becomes a Host with the same timeout.
 */
package com.valrovan.official.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK服务器地址列表。地址由 AndroidManifest 的 meta-data 配置：
 * LN_SDK_HOST（默认列表，多个地址以逗号分隔），LN_SDK_HOST_&lt;host&gt;（AppInfo.host 指定的列表），
 * LN_SDK_TIMEOUT（秒）。
 */
public class HostList {

	public static final String META_HOST = "LN_SDK_HOST";
	public static final String META_TIMEOUT = "LN_SDK_TIMEOUT";

	/** host名 -> 地址列表. */
	public static Map<String, List<Host>> HOSTS = new HashMap<String, List<Host>>();

	private static List<Host> sDefault = new ArrayList<Host>();

	static {
		load(ValroVanContext.context);
	}

	private static void load(Context context) {
		if (context == null) {
			return;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta == null) {
				return;
			}
			// Defaults to 10 seconds. getInt also returns the default when the value is not stored
			// as an integer.
			int timeout = meta.getInt(META_TIMEOUT, 10);
			for (String key : meta.keySet()) {
				if (key.equals(META_HOST)) {
					sDefault = parse(meta.getString(key), timeout);
				} else if (key.startsWith(META_HOST + "_")) {
					// The list name is the part of the key after LN_SDK_HOST_, so LN_SDK_HOST_cn
					// is stored under cn.
					HOSTS.put(key.substring(META_HOST.length() + 1), parse(meta.getString(key), timeout));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static List<Host> parse(String urls, int timeout) {
		List<Host> list = new ArrayList<Host>();
		if (urls != null) {
			// getString gives null for a non-string value, which yields an empty list. Blank
			// pieces are skipped and the others trimmed, so "a, ,b" gives the two hosts a and b.
			for (String url : urls.split(",")) {
				if (url.trim().length() > 0) {
					list.add(new Host(url.trim(), timeout, null));
				}
			}
		}
		return list;
	}

	public static List<Host> getDefault() {
		return sDefault;
	}

	public static class Host {
		public String url;
		/** 读超时（秒），连接超时为其两倍. */
		public int timeout;
		/** 可选：请求头LNHost. */
		public String lnHost;

		public Host(String url, int timeout, String lnHost) {
			this.url = url;
			this.timeout = timeout;
			this.lnHost = lnHost;
		}
	}
}
