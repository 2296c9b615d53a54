/*
 * Builds request signatures and query URLs. Each getToken turns fields into key=value strings,
 * sorts them, ends each with a bar, appends a key and hashes the result with Md5Util. getMultiUrl
 * builds a URL that carries the same from, ts and tk fields.
 */
package com.valrovan.library.http;

import android.text.TextUtils;

import com.valrovan.library.util.Md5Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyHttpUtil {
	
	public static String getToken(String api,String userKey,String ts){
		String mToken = "";
		List<String> list = new ArrayList<String>();
		if(!TextUtils.isEmpty(api)){
			list.add("api="+api);
		}
		if(!TextUtils.isEmpty(ts)){
			list.add("ts="+ts);
		}
		list.add("from="+"android");
		Object[] strings = list.toArray();
		// Example: api "x" and ts "5" sort to api=x, from=android, ts=5, which gives
		// "api=x|from=android|ts=5|" before the key is appended.
		Arrays.sort(strings);
		for(Object temp : strings){
			mToken = mToken+temp.toString()+"|";
		}
		return Md5Util.getMd5(mToken+userKey);
	}
	
	/**
	 * 生成tk
	 * 
	 * @param map
	 * @return
	 */
	public static String getToken(Map<String, String> map,String userKey) {
		String mToken = "";
		List<String> list = new ArrayList<String>();
		Set<String> set = map.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// A null value is concatenated as the text null.
			list.add(key + "=" + map.get(key));
		}
		Object[] strings = list.toArray();
		Arrays.sort(strings);
		for (Object temp : strings) {
			mToken = mToken + temp.toString() + "|";
		}
		return Md5Util.getMd5(mToken + userKey);
	}
	
	public static String getMultiUrl(String baseUrl,String api,String ts,String tk){
		StringBuffer sb = new StringBuffer(baseUrl);
		sb.append(api+"?");
		sb.append("from=android");
		// An empty ts or tk is left out; getToken likewise skips an empty ts.
		if(!TextUtils.isEmpty(ts)){
			sb.append("&ts="+ts);
		}
		if(!TextUtils.isEmpty(tk)){
			sb.append("&tk="+tk);
		}
		return sb.toString();
	}
}
