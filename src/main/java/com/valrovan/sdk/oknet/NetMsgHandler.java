/*
 * Builds the request objects for each SDK server endpoint. Each builder sets the API path, the app
 * secret from FusionSdkContext.fusionAppKey, and the current epoch milliseconds as a decimal time
 * string. It then adds payload taken from method arguments, static FusionSdkContext fields and
 * device queries through AndroidUtil. Only the activate and init builders omit the access token.
 * Every other builder reads it from FusionSdkContext.initResult when it is called, so those
 * builders need a populated init result. The builders only fill objects; callers such as
 * OkHttpAsyncTask post them.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valrovan.fix.LnPatchContext;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.sdk.dto.CheckCompatUpdateRequest;
import com.valrovan.sdk.dto.CheckDiffUpdateRequest;
import com.valrovan.sdk.dto.CheckOpenRequest;
import com.valrovan.sdk.dto.CheckUpdateRequest;
import com.valrovan.official.dto.CollectRoleRequest;
import com.valrovan.sdk.dto.InitRequest;
import com.valrovan.sdk.dto.OrderRequest;
import com.valrovan.sdk.dto.RediretUrlRequest;
import com.valrovan.official.dto.ReportBugRequest;
import com.valrovan.sdk.dto.UploadOnlineRequest;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.StringUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP消息工厂
 */
public class NetMsgHandler {

    private static final String TAG = NetMsgHandler.class.getSimpleName();

    /**
     * Device type code written to the device field by the activate, init and bug-report builders.
     */
    private static final String ANDROID_DEVICE = "1";


    /**
     * 激活
     */
    public static BaseRequest createActivateRequest(Context context) {
        // Sends the full device fingerprint to the logo path. Because it never touches initResult,
        // it can be built before the init response exists.
        InitRequest request = new InitRequest();
        request.setApiUrl("/sdk/app/logo");
        request.setAppid(FusionSdkContext.fusionAppId);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setDevice(ANDROID_DEVICE);
        // Fields with no Android source (idfa, idfv, systeminfo, udid) are still sent, as empty
        // strings.
        request.setIdfa("");
        request.setIdfv("");
        request.setImei(AndroidUtil.getIMEI(context));
        request.setImsi(AndroidUtil.getIMSI(context));
        request.setMac(AndroidUtil.getMacAddress(context));
        request.setModel(AndroidUtil.getDeviceName(context));
        request.setNetwork(AndroidUtil.getNetWorkType(context));
        // JSON text with charge state, SIM presence and battery percent, or an empty string if the
        // JSON could not be built.
        request.setOther(getDeviceOtherInfo(context));
        // Width and height are joined with "*", so 1080 and 2340 pixels give "1080*2340".
        request.setScreen(AndroidUtil.getScreenPixWidth(context) + "*" + AndroidUtil.getScreenPixHeight(context));
        request.setSdkver(Constant.SDK_VERSION);
        request.setSerial(AndroidUtil.getSerial(context));
        request.setSysname(AndroidUtil.getAndroidApiLevel(context));
        request.setSysteminfo("");
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setUdid("");
        request.setUuid(AndroidUtil.getUniqueID(context));
        request.setVersion(AndroidUtil.getAndroidVersion(context));

        request.setVer(FusionSdkContext.fusionVer);
        request.setAdver(FusionSdkContext.fusionAdVer);
        //如果乐牛服务器有配置了ln_ver_channel并且不为null的情况则使用channel_version发送,否则使用自带的OfficialVersion
        request.setChannel_version(!StringUtils.isEmpty(FusionSdkContext.lnVerChannel) && !FusionSdkContext.lnVerChannel.startsWith("null")
                ? FusionSdkContext.lnVerChannel : FusionSdkContext.lnVerOfficial);
        //包名
        request.setPackage_name(context.getPackageName());
        return request;
    }

    /**
     * 初始化
     */
    public static BaseRequest createInitRequest(Context context) {
        // Carries exactly the same fields and channel_version rule as the activate request; only
        // the API path differs. Keep the two builders in step when adding fields.
        InitRequest request = new InitRequest();
        request.setApiUrl("/sdk/app/initialize");
        request.setAppid(FusionSdkContext.fusionAppId);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setDevice(ANDROID_DEVICE);
        request.setIdfa("");
        request.setIdfv("");
        request.setImei(AndroidUtil.getIMEI(context));
        request.setImsi(AndroidUtil.getIMSI(context));
        request.setMac(AndroidUtil.getMacAddress(context));
        request.setModel(AndroidUtil.getDeviceName(context));
        request.setNetwork(AndroidUtil.getNetWorkType(context));
        request.setOther(getDeviceOtherInfo(context));
        request.setScreen(AndroidUtil.getScreenPixWidth(context) + "*" + AndroidUtil.getScreenPixHeight(context));
        request.setSdkver(Constant.SDK_VERSION);
        request.setSerial(AndroidUtil.getSerial(context));
        request.setSysname(AndroidUtil.getAndroidApiLevel(context));
        request.setSysteminfo("");
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setUdid("");
        request.setUuid(AndroidUtil.getUniqueID(context));
        request.setVersion(AndroidUtil.getAndroidVersion(context));
        request.setVer(FusionSdkContext.fusionVer);
        request.setAdver(FusionSdkContext.fusionAdVer);
        //如果乐牛服务器有配置了ln_ver_channel并且不为null的情况则使用channel_version发送,否则使用自带的OfficialVersion
        request.setChannel_version(!StringUtils.isEmpty(FusionSdkContext.lnVerChannel) && !FusionSdkContext.lnVerChannel.startsWith("null")
                ? FusionSdkContext.lnVerChannel : FusionSdkContext.lnVerOfficial);
        //包名
        request.setPackage_name(context.getPackageName());
        return request;
    }

    /**
     * 登录校验
     */
    public static BaseRequest createLoginCheckRequest( ) {
        // Minimal token check: secret, access token and time only. It throws if initResult is
        // still null.
        CheckOpenRequest request = new CheckOpenRequest();
        request.setApiUrl("/sdk/user/check");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setTime(String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * 支付校验
     */
    public static BaseRequest createPayCheckRequest( ) {
        // Identical to the login check apart from the pay check path.
        CheckOpenRequest request = new CheckOpenRequest();
        request.setApiUrl("/sdk/pay/check");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setTime(String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * 收集在线时长
     */
    public static BaseRequest createUploadOnlineRequest(String roleid, String serverId, long seconds, int type) {
        // Numeric arguments are stringified, so seconds 90 and type 1 are sent as "90" and "1".
        // The fusion version goes in ver.
        UploadOnlineRequest request = new UploadOnlineRequest();
        request.setApiUrl("/sdk/user/online");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setVer(FusionSdkContext.fusionVer);
        request.setRoleid(roleid);//角色id
        request.setServer_id(serverId);
        request.setSeconds(String.valueOf(seconds));
        request.setType(String.valueOf(type));
        return request;
    }

    /**
     * 收集角色
     */
    public static BaseRequest createCollectRoleRequest(String balance,
                                                String channel,
                                                String level,
                                                String mount,
                                                String partyName,
                                                String roleId,
                                                String roleName,
                                                String serverId,
                                                String sex,
                                                String sword,
                                                String type,
                                                String vipLevel) {
        // Every role attribute is passed through as the caller's string, unchanged and
        // unvalidated. Only the token, secret and time come from shared state.
        CollectRoleRequest request = new CollectRoleRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/role/collect");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setBalance(balance);//余额
        request.setChannel(channel);
        //进入游戏角色等级
        request.setLevel(level);
        //战斗力
        request.setMount(mount);
        //帮派或工会名称
        request.setPartyname(partyName);
        //进入游戏角色ID
        request.setRoleid(roleId);
        //进入游戏角色名称
        request.setRolename(roleName);
        //进入该游戏的区服
        request.setServer_id(serverId);
        //角色性别
        request.setSex(sex);
        //战力
        request.setSword(sword);

        // The time is taken after all role fields are set, but it is still build time, not the
        // time of the game event.
        request.setTime(String.valueOf(System.currentTimeMillis()));
        //行为类型
        request.setType(type);
        //VIP等级
        request.setVip(vipLevel);
        return request;
    }

    /**
     * 获取游戏重定向的地址
     */
    public static BaseRequest createRedirectUrlRequest(String url) {
        // The target url is forwarded exactly as given, alongside the caller's access token.
        RediretUrlRequest request = new RediretUrlRequest();
        request.setApiUrl("/sdk/user/redirect");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setUrl(url);
        return request;
    }

    /**
     * 收集崩溃问题
     */
    public static BaseRequest createReportBugRequest(Context context, String time, String networkType, String errorInfo) {
        // accident_time and network come from the caller and describe the crash. The time field is
        // build time, so the two usually differ.
        ReportBugRequest request = new ReportBugRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/report/bug");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccident_time(time);
        request.setDevice(ANDROID_DEVICE);
        request.setContent(errorInfo);
        request.setNetwork(networkType);
        request.setSdkver(Constant.SDK_VERSION);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     *
     * 应用自更新检查
     * @param networkType		当前网络环境
     */
    @Deprecated
    public static BaseRequest createAppUpdateCheckRequest(Context context, String networkType) {
        // The advertising version fusionAdVer goes in the version field. The network type is
        // whatever string the caller passes.
        CheckUpdateRequest request = new CheckUpdateRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/check/update");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setNetwork(networkType);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setVersion(FusionSdkContext.fusionAdVer);
        return request;
    }


    /**
     * 差分检查
     */
    @Deprecated
    public static BaseRequest createAppDiffUpdateCheckRequest(Context context) {
        // Reports the installed package's versionCode as version_code.
        CheckDiffUpdateRequest request = new CheckDiffUpdateRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/check/diff");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        // If the package lookup throws NameNotFoundException, version_code stays unset and the
        // request is still returned.
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String versionCode = String.valueOf(pinfo.versionCode);
            request.setVersion_code(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return request;
    }

    public static BaseRequest createAppCompatUpdateCheckRequest(Context context, String networkType) {
        // Reports each component version held in FusionSdkContext, the patch version, the build
        // times and the source MD5. Unlike activate and init, channel_version here is sent raw,
        // without the "null" fallback to the official version.
        CheckCompatUpdateRequest request = new CheckCompatUpdateRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/check/compatupdate");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setTime(String.valueOf(System.currentTimeMillis()));

        request.setGame_version(FusionSdkContext.lnVerGame);
        request.setFusion_version(FusionSdkContext.lnVerFusion);
        request.setOfficial_version(FusionSdkContext.lnVerOfficial);
        request.setPush_version(FusionSdkContext.lnVerPush);
        request.setChannel_version(FusionSdkContext.lnVerChannel);
        request.setPatch_version(LnPatchContext.getVersion());
        request.setPackage_time(FusionSdkContext.lnVerPackageTime);
        request.setPatch_time(FusionSdkContext.lnVerPatchTime);
        // The MD5 string is lowercased with the default locale; a null result from getSourceMd5
        // would throw here.
        request.setMd5(AndroidUtil.getSourceMd5(context, true).toLowerCase(Locale.getDefault()));

        request.setNetwork(networkType);
        try {
            // Here the versionCode goes into version rather than version_code. A lookup failure
            // leaves it unset.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String versionCode = String.valueOf(pinfo.versionCode);
            request.setVersion(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * 下单
     */
    public static OrderRequest createOrderRequest(String amount, String ext,
                                                  String level, String orderId, String goodsName, String roleId, String roleName,
                                                  String serverNo) {
        // The same amount string fills both amount and total_fee, so the two always match.
        // goodsName goes to order_name, roleName to role and serverNo to server.
        OrderRequest request = new OrderRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/pay/request");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAmount(amount);
        request.setExt(ext);
        // is_lnpay "0" marks a non-ValroVan order; the ValroVan builder sends "1" and is otherwise
        // identical.
        request.setIs_lnpay("0");
        request.setLevel(level);
        request.setOrder_id(orderId);
        request.setOrder_name(goodsName);
        request.setRole(roleName);
        request.setServer(serverNo);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setTotal_fee(amount);
        request.setVer(FusionSdkContext.fusionVer);
        request.setRoleid(roleId);
        return request;
    }

    /**
     * 乐牛支付下单
     */
    public static OrderRequest createValroVanOrderRequest(String amount, String ext,
                                                  String level, String orderId, String goodsName, String roleId, String roleName,
                                                  String serverNo) {
        // Chosen by PayManager.order when valroVanOrder is true. Its field mapping follows
        // createOrderRequest line for line.
        OrderRequest request = new OrderRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/pay/request");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAmount(amount);
        request.setExt(ext);
        request.setIs_lnpay("1");
        request.setLevel(level);
        request.setOrder_id(orderId);
        request.setOrder_name(goodsName);
        request.setRole(roleName);
        request.setServer(serverNo);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setTotal_fee(amount);
        request.setVer(FusionSdkContext.fusionVer);
        request.setRoleid(roleId);
        return request;
    }

    /**
     * json数据
     * isCharge=充电状态
     * haveSim=存在sim卡
     * batteryPercent=电池电量百分比
     */
    public static String getDeviceOtherInfo(Context context) {
        // result starts as an empty string, so a JSONException leaves the other field empty
        // instead of failing the caller's request.
        String result = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("isCharge", FusionSdkContext.isCharge);
            jsonObj.put("haveSim", AndroidUtil.isHaveSim(context));
            jsonObj.put("batteryPercent", FusionSdkContext.batteryPercent);
            result = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
