/*
 * Posts a request to a list of hosts and returns the string in the "data" field of the JSON reply.
 * A lazily built singleton holds one OkHttpClient and a User-Agent and Accept-Language computed
 * once from the first Context. The public doPost tries the hosts in turn, starting from the host
 * that last succeeded; the private doPost builds a per-host client with that host's timeouts and
 * an optional LNHost header. An HttpAccessException moves on to the next host after a one-second
 * pause. A ParseJsonException stops the loop and propagates at once.
 */
package com.valrovan.official.oknet;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.common.Constant;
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

public class OkHttpUtil {

    private static final String TAG = "OkHttpUtil";

    public static final MediaType formReq = MediaType.parse("application/x-www-form-urlencoded");

    private static OkHttpUtil sInstance;

    /**
     * Index of the host that last answered; shared across all calls, and doPost does not
     * synchronize on it.
     */
    private static int sHostPolling = 0;

    /**
     * Five placeholders, filled in order: API level, device name, URL-encoded product, SDK version
     * and network type. Because it is formatted once, later network changes are not reflected.
     */
    private String mUserAgent = "Android/%s %s/%s LnSdk/%s NetType/%s";

    private List<HostList.Host> hosts = Constant.Api.getHosts();

    private OkHttpClient client = new OkHttpClient();

    private String mAcceptLanguage;

    private OkHttpUtil(Context context) {
        String product = AndroidUtil.getDeviceProduct(context);
        try {
            // Encodes the product name so it fits in a header value, e.g. "my phone" becomes
            // "my+phone"; if encoding fails, the raw value is used.
            product = URLEncoder.encode(product,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mUserAgent = String.format(mUserAgent,
                AndroidUtil.getAndroidApiLevel(context),
                AndroidUtil.getDeviceName(context),
                product ,
                Constant.SDK_VERSION,
                AndroidUtil.getNetWorkType(context));
        // Only the language code of the current locale is sent, e.g. "en", with no region.
        mAcceptLanguage = ResourcesUtil.get().getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The Context is used only on the first call; contexts passed later are ignored.
     */
    public static synchronized OkHttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpUtil(context);
        }

        return sInstance;
    }

    public String doPost(BaseRequest request) throws HttpAccessException, ParseJsonException {

            // 请求信息
            HttpAccessException e = new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
            for (int i = 0; i < hosts.size(); i++) {
                try {
                    // Rotates from the last good host: with 3 hosts and sHostPolling 1, the order
                    // is 1, 2, 0. With an empty list the loop is skipped and the default -99 error
                    // is thrown.
                    int position = (sHostPolling + i) % hosts.size();
                    Pair<Boolean,String> rsl = doPost(request, hosts.get(position));
                    if (rsl.first) {
                        sHostPolling = position;
                        return rsl.second;
                    }
                } catch (HttpAccessException e1) {
                    e1.printStackTrace();
                    e = e1;
                    try {
                        // Also sleeps after the last host fails, before throwing. An interrupt
                        // restores the thread's interrupt flag and stops trying further hosts.
                        Thread.sleep(1000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            // Throws the last host's HttpAccessException, or the default -99 error if no host was
            // tried.
            throw e;
    }

    private Pair<Boolean,String> doPost(BaseRequest request, HostList.Host host) throws HttpAccessException, ParseJsonException {

        String postContent = request.getHttpPostContent();
        LogUtil.Network.i("OkHttpUtil-header", "User-Agent = " + mUserAgent + "; Accept-Language = " + mAcceptLanguage);
        // the post body carries passwords and the app secret, so only the target is logged
        LogUtil.Network.i("OkHttpUtil-post", host.url + request.getApiUrl());

        // 封装请求
        RequestBody requestBody = RequestBody.create(formReq, postContent);
        Request okHttpRequest = new Request.Builder()
                .url(host.url + request.getApiUrl())
                .header("User-Agent", mUserAgent)
                .header("Accept-Language", mAcceptLanguage)
                .post(requestBody)
                .build();
        // newBuilder keeps the shared client's settings. The read timeout is host.timeout seconds
        // and the connect timeout is twice that, e.g. 10 gives 20 seconds.
        OkHttpClient.Builder builder = client.newBuilder()
                .readTimeout(host.timeout, TimeUnit.SECONDS)
                .connectTimeout(host.timeout * 2, TimeUnit.SECONDS);
        OkHttpClient clientWithTimeout;
        // The LNHost header is added by an interceptor only when the host defines a non-empty
        // lnHost.
        if (host.lnHost != null && !"".equals(host.lnHost)) {
            clientWithTimeout = builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request()
                            .newBuilder()
                            .addHeader("LNHost", host.lnHost)
                            .build();
                    return chain.proceed(request);
                }
            }).build();
        } else {
            clientWithTimeout = builder.build();
        }

        // 执行请求
        boolean isConnSucc = false;

        // isConnSucc separates an IOException before any response (connect error) from one while
        // reading the body (server error).
        try {
            Response response = clientWithTimeout.newCall(okHttpRequest).execute();
            isConnSucc = true;

            // A non-2xx status closes the response and throws -103 with the code appended, e.g.
            // 502. This exception is not caught below, so the caller moves on to the next host.
            if (!response.isSuccessful()) {
                response.close();
                throw new HttpAccessException(-103, Constant.Message.HTTP_STATUS_ERROR + response.code());
            }

            String rsl = response.body().string();
            // The server-sign header is only logged; nothing in this method checks it.
            String serverSign = response.header("server-sign");
            LogUtil.Network.i("OkHttpUtil-serverSign", serverSign);
            // A missing or non-JSON "data" field throws JSONException, which becomes
            // ParseJsonException -101; the caller's host loop does not catch that type, so no
            // other host is tried.
            JSONObject jsonObj = new JSONObject(rsl);
            return new Pair<>(true,jsonObj.getString("data"));
        } catch (IOException e) {
            e.printStackTrace();
            if (!isConnSucc) {
                throw new HttpAccessException(-103, Constant.Message.HTTP_CONNECT_ERROR, request.getApiUrl(), e);
            } else {
                throw new HttpAccessException(-103, Constant.Message.HTTP_SERVER_ERROR, request.getApiUrl(), e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParseJsonException(-101, Constant.Message.HTTP_PARSE_ERROR, request.getApiUrl(), e);
        }
    }
}
