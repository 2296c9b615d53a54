/*
 * Signs and sends the login and pay-order requests. Each request puts its fields into a map, signs
 * them with MyHttpUtil.getToken under its own key, and sends the same fields plus that signature
 * as tk through HttpProtocolHelper.postToServer with the caller's callback. The target is a fixed
 * default URL unless the app's manifest meta-data LN_SERVER_URL supplies another host. getUrl
 * instead builds a signed query URL.
 */
package com.valrovan.library.http;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valrovan.library.ValrovanPayInfo;
import com.valrovan.library.util.AndroidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemoteBusinessStore {

	private static String HTTP_URL = "https://server.sdk.example/sdk/user/login";
	private static String HTTP_URL_ORDER = "https://server.sdk.example/lua/pay/order"; // 获取支付的订单信息
	/**
	 * serverUrl removes exactly this many leading characters from a default URL, so each default
	 * URL must begin with this prefix.
	 */
	private static String HTTP_HOST = "https://server.sdk.example/"; // meta-data LN_SERVER_URL 可替换

	private static class SingletonHolder {
		public static final RemoteBusinessStore INSTANCE = new RemoteBusinessStore();
	}

	private RemoteBusinessStore() {

	}

	public static RemoteBusinessStore getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/** manifest 的 LN_SERVER_URL 设置时替换默认服务器地址 */
	private static String serverUrl(Context ctx, String url) {
		// Example: with LN_SERVER_URL set, the path sdk/user/login is kept from HTTP_URL and
		// joined directly onto the meta-data value, so that value needs its own trailing slash. A
		// null lookup or a NameNotFoundException keeps the default URL.
		try {
			String host = AndroidUtil.getMetaDataString(ctx, "LN_SERVER_URL");
			return host == null ? url : host + url.substring(HTTP_HOST.length());
		} catch (PackageManager.NameNotFoundException e) {
			return url;
		}
	}

	public String getUrl(String baseUrl, String splitUrl, String key) {
		// The same timestamp goes into both the signature and the URL, so the server can recompute
		// tk from the query.
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String token = MyHttpUtil.getToken(splitUrl, key, timeStamp);
		return MyHttpUtil.getMultiUrl(baseUrl, splitUrl, timeStamp, token);
	}

	public void login(Context ctx, String userData, final HttpProtocolHelper.HttpCallback callback) {
		// If the package lookup throws, the trace is printed, both ids stay null and the request
		// is still sent.
		String gameId = null;
		String channelId = null;
		try {
			gameId = AndroidUtil.getMetaDataString(ctx, "LN_GAMEID");
			channelId = AndroidUtil.getMetaDataString(ctx, "LN_CHANNELID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String ts = String.valueOf(System.currentTimeMillis());
		// The map and the posted params hold the same four fields, so the signature covers what is
		// sent; a field added to params but not to the map is not covered by tk.
		Map<String, String> map = new HashMap<String, String>();
		map.put("gameId", gameId);
		map.put("channelId", channelId);
		map.put("loginCallbackData", userData);
		map.put("ts", ts);
		// The map is signed with the login key; tk itself is not among the signed fields.
		String token = MyHttpUtil.getToken(map, "USER_KEY_PLACEHOLDER");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("gameId", gameId));
		params.add(new BasicNameValuePair("channelId", channelId));
		params.add(new BasicNameValuePair("loginCallbackData", userData));
		params.add(new BasicNameValuePair("ts", ts));
		params.add(new BasicNameValuePair("tk", token));
		HttpProtocolHelper.getInstance().postToServer(ctx, params, serverUrl(ctx, HTTP_URL), callback);
	}

	public void getLnOrder(Context ctx, String lnUid, String lnToken, ValrovanPayInfo payInfo, final HttpProtocolHelper.HttpCallback callback) {

		String ts = String.valueOf(System.currentTimeMillis());
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("lnUid", lnUid);
		map.put("lnToken",lnToken);
		map.put("ts", ts);
		// For signing, each null field becomes an empty string and is signed as key= with nothing
		// after it.
		map.put("cpOrderId", payInfo.getOrderId() == null ? "" : payInfo.getOrderId());
		map.put("productName", payInfo.getProductName() == null ? "" : payInfo.getProductName());
		map.put("amount", payInfo.getMoney() == null ? "" : payInfo.getMoney());
		map.put("ts", ts);
		map.put("productId", payInfo.getProductId() == null ? "" : payInfo.getProductId());
		map.put("productDesc", payInfo.getProductDesc() == null ? "" : payInfo.getProductDesc());
		map.put("serverName", payInfo.getServerName() == null ? "" : payInfo.getServerName());
		map.put("serverId", payInfo.getServerId() == null ? "" : payInfo.getServerId());
		map.put("roleName", payInfo.getRoleName() == null ? "" : payInfo.getRoleName());
		map.put("roleId", payInfo.getRoleId() == null ? "" : payInfo.getRoleId());
		// ratio is converted with String.valueOf in both the map and the params, so both carry the
		// same text.
		map.put("ratio", String.valueOf(payInfo.getRatio()));
		map.put("ext1", payInfo.getExt1() == null ? "" : payInfo.getExt1());
		map.put("ext2", payInfo.getExt2() == null ? "" : payInfo.getExt2());
		// Signed under the pay key, not the login key.
		String token = MyHttpUtil.getToken(map, "PAY_KEY_PLACEHOLDER");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lnUid", lnUid));
		params.add(new BasicNameValuePair("lnToken",lnToken));
		params.add(new BasicNameValuePair("cpOrderId", payInfo.getOrderId()));
		params.add(new BasicNameValuePair("productName", payInfo.getProductName()));
		params.add(new BasicNameValuePair("amount", payInfo.getMoney()));
		params.add(new BasicNameValuePair("ts", ts));
		params.add(new BasicNameValuePair("productId", payInfo.getProductId()));
		params.add(new BasicNameValuePair("productDesc", payInfo.getProductDesc()));
		params.add(new BasicNameValuePair("serverName", payInfo.getServerName()));
		params.add(new BasicNameValuePair("serverId", payInfo.getServerId()));
		params.add(new BasicNameValuePair("roleName", payInfo.getRoleName()));
		params.add(new BasicNameValuePair("roleId", payInfo.getRoleId()));
		params.add(new BasicNameValuePair("ratio", String.valueOf(payInfo.getRatio())));
		params.add(new BasicNameValuePair("ext1", payInfo.getExt1()));
		params.add(new BasicNameValuePair("ext2", payInfo.getExt2()));
		params.add(new BasicNameValuePair("tk", token));
		// Posts to the order URL, after the same LN_SERVER_URL host replacement that login uses.
		HttpProtocolHelper.getInstance().postToServer(ctx, params, serverUrl(ctx, HTTP_URL_ORDER), callback);
	}

}
