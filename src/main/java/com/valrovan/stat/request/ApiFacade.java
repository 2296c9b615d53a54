/*
 * Bridges the manager and the request layer: each method passes its arguments to the matching
 * StatRequests call together with a callback object built from this facade and the caller's
 * InterfaceCallback, and that object parses the response. The single instance comes from
 * ApiFacadeHolder. Only initialize keeps state, a retry counter that InitCallback raises on each
 * failed attempt.
 */
package com.valrovan.stat.request;

import android.content.Context;

import com.valrovan.stat.InterfaceCallback;

public class ApiFacade {

    ApiFacade() {}

    public static ApiFacade getInstance() {
        return ApiFacadeHolder.INSTANCE;
    }

    /**
     * Raised by InitCallback on each failed init attempt; initialize stops sending once it reaches
     * 3.
     */
    int retryCount = 0;

    public void reportOnline(Context context) {
        StatRequests.getInstance().reportOnline(context, new ReportOnlineCallback(this));
    }

    public void fetchServers(Context context, InterfaceCallback callBack) {
        StatRequests.getInstance().fetchServers(context, new ServerListCallback(this, callBack));
    }

    public void pay(Context context, String accountId, long amount, String currencyType, String paymentType, String orderId, final InterfaceCallback callBack) {
        StatRequests.getInstance().reportPay(context, accountId, amount, currencyType, paymentType, orderId, new PayCallback(this, callBack));
    }

    public void login(Context context, String accountId, final InterfaceCallback callBack) {
        StatRequests.getInstance().login(context, accountId, new LoginCallback(this, callBack));
    }

    public void setServer(Context context, String serverName, String serverId, InterfaceCallback callBack) {
        StatRequests.getInstance().setServer(context, serverName, serverId, new SetServerCallback(this, callBack));
    }

    public void loginServer(Context context, String accountId, String serverId, String serverName, final InterfaceCallback callBack) {
        StatRequests.getInstance().loginServer(context, accountId, serverId, serverName, new LoginServerCallback(this, callBack));
    }

    // 初始化请求最多尝试3次
    public void initialize(Context context, String appId, String channelId, String serverId, String accountMode, final InterfaceCallback callBack) {
        // With the counter starting at 0 and raised after each failure, this allows the first
        // request plus two retries: counts 0, 1 and 2 send, 3 does not.
        if (this.retryCount < 3) {
            StatRequests.getInstance().initialize(context, appId, channelId, serverId, accountMode, new InitCallback(this, context, appId, channelId, serverId, accountMode, callBack));
        }
    }

    public void reportOffline(Context context) {
        StatRequests.getInstance().reportOffline(context, new ReportOfflineCallback(this));
    }

}
