/*
 * Builds and sends every stat request: each method signs an endpoint path against the base URL
 * with one of three keys, form-encodes its fields and posts through HttpClient with the callback
 * it was given. Every request except initialize and fetchServers first requires an acshex read
 * from InitData, where a successful init stores its response. Without one the request is silently
 * skipped, so init must complete before login, pay, server or presence reports can go out.
 */
package com.valrovan.stat.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.valrovan.stat.bean.ClientInfo;
import com.valrovan.stat.bean.InitData;
import com.valrovan.stat.bean.Umtrack;
import com.valrovan.library.http.MyHttpUtil;
import com.valrovan.library.util.AndroidUtil;
import com.valrovan.stat.util.JsonException;
import com.valrovan.stat.util.JsonHelper;
import com.valrovan.stat.util.SdkLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public class StatRequests {

    /**
     * Signing keys: ucKey for the account endpoints, payKey for pay/process, and appKey for every
     * app endpoint.
     */
    private static String ucKey = "UC_KEY_PLACEHOLDER";
    private static String payKey = "PAY_KEY_PLACEHOLDER";
    private static String appKey = "APP_KEY_PLACEHOLDER";

    StatRequests() {
    }

    public static StatRequests getInstance() {
        return StatRequestsHolder.INSTANCE;
    }

    /**
     * The stat server: manifest meta-data LN_STAT_URL when set, else https://stat.example/lua/.
     */
    private static String baseUrl(Context context) {
        // A failed package lookup falls back to the same default as empty meta-data, so no
        // exception leaves this method.
        try {
            String url = AndroidUtil.getMetaDataString(context, "LN_STAT_URL");
            return TextUtils.isEmpty(url) ? "https://stat.example/lua/" : url;
        } catch (PackageManager.NameNotFoundException e) {
            return "https://stat.example/lua/";
        }
    }

    /**
     * Each call takes a fresh millisecond timestamp and gives the query, key and that time to
     * MyHttpUtil.getToken. It then passes the base URL, query, time and token to getMultiUrl,
     * whose result is the request URL.
     */
    public String sign(String baseUrl, String query, String ukey) {
        String time = String.valueOf(System.currentTimeMillis());
        String sign = MyHttpUtil.getToken(query, ukey, time);
        return MyHttpUtil.getMultiUrl(baseUrl, query, time, sign);
    }

    //上报app在线状态
    public void reportOnline(Context context, Callback callback) {
        // Without an acshex nothing is posted and callback never runs; the periodic timer simply
        // tries again two minutes later.
        if (this.hasAcshex(context)) {
            String url = sign(baseUrl(context), "app/online", appKey);
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("acshex", InitData.getInstance().data.acshex).build();
            // HttpClient also drops the request, again without a callback, when there is no
            // network.
            HttpClient.getInstance().post(context, requestBody, url, callback);
        }
    }

    //支付接口
    public void reportPay(Context context, String accountId, long amount, String currencyType, String paymentType, String orderId, Callback callback) {
        if (this.hasAcshex(context)) {
            String url = sign(baseUrl(context), "pay/process", payKey);

            // amount goes out as its decimal string, e.g. 600 becomes "600"; no currency
            // conversion happens here.
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("acshex", InitData.getInstance().data.acshex)
                    .add("accountId", accountId)
                    .add("currencyAmount", String.valueOf(amount))
                    .add("currencyType", currencyType)
                    .add("paymentType", paymentType)
                    .add("orderId", orderId)
                    .build();
            HttpClient.getInstance().post(context, requestBody, url, callback);
        }
    }

    //登陆
    public void login(Context context, String accountId, Callback callback) {
        if (this.hasAcshex(context)) {
            String url = sign(baseUrl(context), "account/login", ucKey);

            RequestBody requestBody = new FormEncodingBuilder()
                    .add("acshex", InitData.getInstance().data.acshex)
                    .add("accountId", accountId)
                    .build();
            HttpClient.getInstance().post(context, requestBody, url, callback);
        }
    }

    //设置当前区服
    public void setServer(Context context, String serverName, String serverId, Callback callback) {
        if (this.hasAcshex(context)) {
            String url = sign(baseUrl(context), "app/setserver", appKey);

            RequestBody requestBody = new FormEncodingBuilder()
                    .add("acshex", InitData.getInstance().data.acshex)
                    .add("serverName", serverName)
                    .add("serverId", serverId)
                    .build();
            HttpClient.getInstance().post(context, requestBody, url, callback);
        }
    }

    //登陆区服接口
    public void loginServer(Context context, String accountId, String serverId, String serverName, Callback callback) {
        if (this.hasAcshex(context)) {
            String url = sign(baseUrl(context), "account/loginserver", ucKey);

            RequestBody requestBody = new FormEncodingBuilder()
                    .add("acshex", InitData.getInstance().data.acshex)
                    .add("accountId", accountId)
                    .add("serverId", serverId)
                    .add("serverName", serverName)
                    .build();
            HttpClient.getInstance().post(context, requestBody, url, callback);
        }
    }

    //初始化
    public void initialize(Context context, String appId, String channelId, String serverId, String accountMode, Callback callback) {

        // There is no acshex gate here, because this is the request that obtains it; it runs again
        // for each InitCallback retry that the facade allows.
        String url = sign(baseUrl(context), "app/initialize", appKey);

        try {
            // Serialising ClientInfo or Umtrack can throw JsonException; then nothing is posted
            // and InitCallback never runs, so no retry happens either.
            String json = JsonHelper.getInstance().toJson(new ClientInfo(context));
            String umjson = JsonHelper.getInstance().toJson(new Umtrack(context));
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("appId", appId)
                    .add("channelId", channelId)
                    .add("clientInfo", json)
                    .add("serverId", serverId)
                    .add("accountMode", accountMode)
                    .add("umtrack", umjson)
                    .build();
            HttpClient.getInstance().post(context, requestBody, url, callback);
            // Logged after enqueueing, so this line may appear before or after the response
            // arrives.
            SdkLog.debug(SdkLog.TAG, "umtrack----->" + umjson);
        } catch (JsonException e) {
            e.printStackTrace();
        }

    }

    //判断即时变量中是否存在acshex
    public boolean hasAcshex(Context context) {
        // True only when data is non-null and acshex is neither null nor empty, since
        // TextUtils.isEmpty covers both cases.
        if (InitData.getInstance().data != null && !TextUtils.isEmpty(InitData.getInstance().data.acshex)) {
            return true;
        }
        return false;
    }

    //app下线
    public void reportOffline(Context context, Callback callback) {
        // Reached through ApiFacade from ReportTimerTask when the app is in the background, and
        // from the manager's onStop and loginOut.
        if (this.hasAcshex(context)) {
            String url = sign(baseUrl(context), "app/offline", appKey);

            RequestBody requestBody = new FormEncodingBuilder()
                    .add("acshex", InitData.getInstance().data.acshex)
                    .build();
            HttpClient.getInstance().post(context, requestBody, url, callback);
        }
    }

    //获取区服
    public void fetchServers(Context context, Callback callback) {
        // Needs no acshex, so the server list can be fetched before init.
        String url = sign(baseUrl(context), "app/getserver", appKey);

        try {
            String appId = AndroidUtil.getMetaDataString(context, "LN_APPID");
            RequestBody requestBody = new FormEncodingBuilder().add("appId", appId).build();
            HttpClient.getInstance().post(context, requestBody, url, callback);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is sent and the caller's getServerCallback
            // never runs.
            e.printStackTrace();
        }

    }

}
