/*
 * Sends form-encoded POST requests described by a BaseRequest to a list of hosts and returns the
 * "data" string of the JSON reply. A single shared instance builds the User-Agent and
 * Accept-Language headers once, from the Context given to the first getInstance call. The public
 * doPost walks the host list starting at the host that last succeeded. The private doPost makes
 * one attempt against one host, using that host's timeouts and an optional LNHost header. Network
 * and HTTP failures move on to the next host, while a JSON parse failure is thrown at once without
 * trying the others.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;
import android.util.Pair;

import com.valrovan.sdk.common.Constant;
import com.valrovan.official.common.HostList;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;
import com.ln.okhttp3.Interceptor;
import com.ln.okhttp3.MediaType;
import com.ln.okhttp3.OkHttpClient;
import com.ln.okhttp3.Request;
import com.ln.okhttp3.RequestBody;
import com.ln.okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对okhttp的二次封装，添加多网络地址轮询功能，支持自定义请求头和请求体
 */
public class OkHttpUtil {
	private static final String TAG = "OkHttpUtil";
    private static OkHttpUtil sInstance;
    public static final MediaType formReq = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Index of the host that last answered, shared by all callers and static across instances; the
     * next doPost starts its rotation there.
     */
    private static int sHostPolling = 0;
    
    /**
     * Format template with five slots, filled in the constructor with API level, device name,
     * URL-encoded product, SDK version and network type.
     */
    private String mUserAgent = "Android/%s %s/%s LnSdk/%s NetType/%s";
    private String mAcceptLanguage;
    private List<HostList.Host> hosts = Constant.Api.getHosts();
    private boolean download = false;
    private OkHttpClient client = new OkHttpClient();
    
    private OkHttpUtil(Context context){
    	// 初始化http相关header
    	String product = AndroidUtil.getDeviceProduct(context);
    	try {
			// Encoding keeps spaces or non-ASCII characters in the product name from breaking the
			// header; if encoding fails, the raw name is used.
			product = URLEncoder.encode(product, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	mUserAgent = String.format(mUserAgent, AndroidUtil.getAndroidApiLevel(context), AndroidUtil.getDeviceName(context), product, Constant.SDK_VERSION, AndroidUtil.getNetWorkType(context));
        // The language comes from ResourcesUtil's resources, not from the Context passed in.
        mAcceptLanguage = ResourcesUtil.get().getResources().getConfiguration().locale.getLanguage();
    }
    
    /**
     * Only the first Context is used; later calls return the same instance, with headers built
     * from that first Context.
     */
    public static synchronized OkHttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpUtil(context);
        }
        return sInstance;
    }
    
    /**
     * 多地址轮询
     */
    public String doPost(BaseRequest request)
            throws HttpAccessException, ParseJsonException {
        Pair<Boolean, String> rsl;
        // Thrown unchanged when the host list is empty, since the loop then never runs; otherwise
        // it is replaced by the most recent host failure.
        HttpAccessException e = new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
        int len = hosts.size();
        for (int i = 0; i < len; i++) {
			try {
				// With three hosts and sHostPolling at 2, the order tried is 2, 0, 1.
				int hostIndex = (sHostPolling + i) % len;
		        rsl = doPost(request, hosts.get(hostIndex));
		        if (rsl.first) {
		            sHostPolling = hostIndex;
		            return rsl.second;
		        }
			} catch (HttpAccessException e2) {
				e2.printStackTrace();
				e = e2;
				try {
					// Waits one second after each failed host, including the last one, before
					// trying again or throwing.
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
					// Restores the interrupt flag and goes on to the next host without the pause.
					Thread.currentThread().interrupt();
				}
			}
		}
        throw e;
    }
    
    private Pair<Boolean, String> doPost(BaseRequest request, final HostList.Host host)
            throws HttpAccessException, ParseJsonException {
        String postContent = request.getHttpPostContent();
        LogUtil.Network.i("OkHttpUtil-header", "User-Agent = " + mUserAgent + "; Accept-Language = " + mAcceptLanguage);
        LogUtil.Network.i("OkHttpUtil-post", postContent + ", " + host.url + request.getApiUrl());
	    RequestBody requestBody = RequestBody.create(formReq, postContent);
	    Request okHttpRequest = new Request.Builder().url(host.url + request.getApiUrl()).header("User-Agent", mUserAgent).header("Accept-Language", mAcceptLanguage).post(requestBody).build();
        // The derived client keeps the base client's setup. The connect timeout is twice the read
        // timeout, so a host timeout of 10 gives a 10 s read timeout and a 20 s connect timeout.
        OkHttpClient.Builder builder = client.newBuilder().readTimeout(host.timeout, TimeUnit.SECONDS).connectTimeout(host.timeout * 2, TimeUnit.SECONDS);
        OkHttpClient clientWithTimeout;
        //带有lnhost的请求需要在header中加上
        if(host.lnHost != null && !"".equals(host.lnHost)){
        	// The interceptor adds LNHost to every request this client sends; hosts with a null or
        	// empty lnHost get no such header.
        	clientWithTimeout = builder.addInterceptor(new Interceptor() {
    			@Override
    			public Response intercept(Chain chain) throws IOException {
    				Request request = chain.request().newBuilder().addHeader("LNHost", host.lnHost).build();
    				return chain.proceed(request);
    			}
    		}).build();
        }else{
        	clientWithTimeout = builder.build();
        }
        // These flags record whether the failure came before a response arrived or while reading
        // its body, which picks the message used in the IOException handler.
        boolean executeSucc = false;
        boolean getRespSucc = false;
        try {
            Response response = clientWithTimeout.newCall(okHttpRequest).execute();
            executeSucc = true;
            // A non-2xx status closes the response and fails with the status code appended to the
            // message.
            if(!response.isSuccessful()) {
            	response.close();
            	throw new HttpAccessException(-103, Constant.Message.HTTP_STATUS_ERROR + response.code());
            }
            String rsl = response.body().string();
            getRespSucc = true;
            JSONObject jsonObj = new JSONObject(rsl);
            // A reply without a "data" key raises JSONException and becomes a ParseJsonException
            // with code -101.
            return new Pair<Boolean, String>(true, jsonObj.getString("data"));
        } catch (IOException e) {
            e.printStackTrace();
            // The call itself never completed, so the failure is reported as a connection error
            // rather than a server error.
            if( ! executeSucc ){
            	throw new HttpAccessException(-103, Constant.Message.HTTP_CONNECT_ERROR, host.url + request.getApiUrl(), e);
            }
            if( getRespSucc ){
            	// 当成从服务器返回了错误的数据
            	throw new HttpAccessException(-103, Constant.Message.HTTP_SERVER_ERROR, host.url + request.getApiUrl(), e);
            }else{
            	throw new HttpAccessException(-103, Constant.Message.HTTP_SERVER_ERROR, host.url + request.getApiUrl(), e);
            }
        } catch (JSONException e) {
        	e.printStackTrace();
            throw new ParseJsonException(-101, Constant.Message.HTTP_JSON_ERROR, host.url + request.getApiUrl(), e);
        }
    }
}
