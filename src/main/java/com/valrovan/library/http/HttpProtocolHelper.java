/*
 * Sends form-encoded POST requests on a new background thread and delivers the response text, or
 * null, on the main thread. postToServer starts the thread. post builds the UTF-8 form body,
 * writes it, and reads the reply only for 2xx status codes. Any exception, including a malformed
 * URL or a timeout, becomes null. The single instance keeps no state, so concurrent calls do not
 * interfere with each other.
 */
package com.valrovan.library.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 异步表单 POST：在后台线程提交，结果在主线程交给 HttpCallback
 */
public class HttpProtocolHelper {

	/**
	 * 请求结果回调
	 */
	public interface HttpCallback {
		/**
		 * @param result 服务器返回的内容；网络错误或非 2xx 时为 null
		 */
		public void onFinish(String result);
	}

	/**
	 * INSTANCE is created on the first getInstance call, and class initialization makes that
	 * creation thread-safe.
	 */
	private static class SingletonHolder {
		public static final HttpProtocolHelper INSTANCE = new HttpProtocolHelper();
	}

	private HttpProtocolHelper() {

	}

	public static HttpProtocolHelper getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The Handler is bound to the main looper, so the callback runs on the UI thread whichever
	 * thread calls this. With a null callback the request is still sent and its result is dropped.
	 */
	public void postToServer(Context ctx, final List<NameValuePair> params, final String url, final HttpCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = post(params, url);
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFinish(result);
						}
					});
				}
			}
		}, "HttpProtocolHelper").start();
	}

	/** 空值按空串提交，与签名时的取值一致 */
	private String post(List<NameValuePair> params, String url) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				// The separator goes before every pair except the first, for example a=1&b=2.
				if (body.length() > 0) {
					body.append('&');
				}
				String value = pair.getValue() == null ? "" : pair.getValue();
				// Names are encoded as well. A null name throws inside encode, which ends in a
				// null result.
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Integer division maps 200 through 299 to 2. For example, 404 gives 4 and returns
			// null without reading the error body.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
