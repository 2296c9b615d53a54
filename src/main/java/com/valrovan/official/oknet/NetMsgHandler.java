/*
 * Builds one request object for each server call the SDK makes. Every factory creates a request
 * DTO, sets its API path, the app secret, a millisecond timestamp and the call's own fields, then
 * returns it as BaseRequest. OkHttpAsyncTask runs the returned request, and OkHttpUtil posts its
 * getHttpPostContent() to a host URL followed by getApiUrl(). The init request also gathers device
 * data through AndroidUtil and reads the app's version code. The two payment builders also read
 * ValroVanContext.currentUser, so they throw NullPointerException unless a user is set.
 */
package com.valrovan.official.oknet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.AccountRegRequest;
import com.valrovan.official.dto.AutoLoginRequest;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.dto.BindMobileNoRequest;
import com.valrovan.official.dto.CollectRoleRequest;
import com.valrovan.official.dto.EmailRegRequest;
import com.valrovan.official.dto.ForgotPasswordRequest;
import com.valrovan.official.dto.GuestLoginRequest;
import com.valrovan.official.dto.InitializeRequest;
import com.valrovan.official.dto.LoginRequest;
import com.valrovan.official.dto.MobileRegRequest;
import com.valrovan.official.dto.OrderListRequest;
import com.valrovan.official.dto.OrderRequest;
import com.valrovan.official.dto.PayChannelListRequest;
import com.valrovan.official.dto.QueryIsBindMobileRequest;
import com.valrovan.official.dto.ReportBugRequest;
import com.valrovan.official.dto.SendSmsRequest;
import com.valrovan.official.util.AndroidUtil;

public class NetMsgHandler {
	
	private static final String TAG = NetMsgHandler.class.getSimpleName();
	
	/**
	 * Device-type value written by both the init request and the bug report, so one constant keeps
	 * the two in step.
	 */
	private static final String ANDROID_DEVICE = "1";
	
	public static BaseRequest createInitRequest(Context context) {

		// Every builder here reads ValroVanContext.appInfo, and all but this one also read
		// ValroVanContext.initResultBean, so both must be set first; a null initResultBean throws
		// NullPointerException in every other method.
		InitializeRequest req = new InitializeRequest();
		
		// Paths are used exactly as written and appended to each host URL, so the case differs
		// between calls: lower-case "/v4" here and in the login calls, "/V3" and "/V4" elsewhere.
		req.setApiUrl("/v4/app/initialize");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setAppid(ValroVanContext.appInfo.getAppId());
		req.setDevice(ANDROID_DEVICE);
		req.setImei(AndroidUtil.getIMEI(context));
		req.setImsi(AndroidUtil.getIMSI(context));
		req.setMac(AndroidUtil.getMacAddress(context));
		req.setModel(AndroidUtil.getDeviceName(context));
		req.setNetwork(AndroidUtil.getNetWorkType(context));
		// Width and height are joined with a literal '*', e.g. 1080 and 1920 give "1080*1920".
		req.setScreen(AndroidUtil.getScreenPixWidth(context) + "*" + AndroidUtil.getScreenPixHeight(context));
		req.setSdkver(Constant.SDK_VERSION);
		req.setVer(ValroVanContext.appInfo.getAdVer());
		req.setSerial(AndroidUtil.getSerial(context));
		req.setSysname(AndroidUtil.getAndroidApiLevel(context));
		// Current epoch time in milliseconds as a decimal string, taken at build time; a retried
		// request keeps this first value.
		req.setTime(String.valueOf(System.currentTimeMillis()));
		req.setUdid("");
		req.setIdfa("");
		req.setIdfv("");
		req.setUuid(AndroidUtil.getUniqueID(context));
		req.setVersion(AndroidUtil.getAndroidVersion(context));
		// GET_CONFIGURATIONS is passed only to obtain a PackageInfo; only versionCode is read from
		// it.
		PackageInfo pinfo;
		try {
			pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			String versionCode = String.valueOf(pinfo.versionCode);
			req.setPackagever(versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return req;
	}
	
	
	/**
	 * Username and password are copied unchanged, with no trimming or validation; context is not
	 * read.
	 */
	public static BaseRequest createAccountRegRequest(Context context,String uname,String upsw){
		
		AccountRegRequest req = new AccountRegRequest();
		
		req.setApiUrl("/V3/user/register_account");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setAccess_token(ValroVanContext.initResultBean.access_token);
		req.setTime(String.valueOf(System.currentTimeMillis()));
		req.setUname(uname);
		req.setUpass(upsw);
		
		return req;
	}
	
	
	public static BaseRequest createEmailRegRequest(Context context,String email,String psw){
		
		EmailRegRequest req = new EmailRegRequest();
		
		req.setApiUrl("/V3/user/register_email");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setAccess_token(ValroVanContext.initResultBean.access_token);
		
		// Email and password are passed through unchanged; any format check has to happen in the
		// caller.
		req.setEmail(email);
		req.setUpass(psw);
		
		req.setTime(String.valueOf(System.currentTimeMillis()));
		
		return req;
		
	}
	
	
	/**
	 * The mobile number, verification code and password are copied as given; the code is sent to
	 * the server to check.
	 */
	public static BaseRequest createMobileRegRequest(Context context,String phoneNo,String code,String psw){
		
		MobileRegRequest req = new MobileRegRequest();

		req.setApiUrl("/V3/user/register_mobile");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setAccess_token(ValroVanContext.initResultBean.access_token);
		req.setMobile(phoneNo);
		req.setCode(code);
		req.setUpass(psw);
		req.setTime(String.valueOf(System.currentTimeMillis()));
		
		return req;
		
	}
	
	
	/**
	 * type is forwarded untouched; this method defines no set of allowed values.
	 */
	public static BaseRequest createSendSmsRequest(Context context,String phoneNo,String type){
		
		SendSmsRequest req = new SendSmsRequest();
		
		req.setAccess_token(ValroVanContext.initResultBean.access_token);
		req.setApiUrl("/V3/sms/send");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setMobile(phoneNo);
		req.setTime(String.valueOf(System.currentTimeMillis()));
		req.setType(type);
		
		return req;
		
	}
	
	
	/**
	 * Takes the same three inputs as mobile registration but posts them to the forget endpoint;
	 * upass holds the new password.
	 */
	public static BaseRequest createForgotPwdRequest(Context context,String phoneNo,String code,String pwd){
		
		ForgotPasswordRequest req = new ForgotPasswordRequest();
		
		req.setAccess_token(ValroVanContext.initResultBean.access_token);
		req.setApiUrl("/V3/user/forget");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setMobile(phoneNo);
		req.setCode(code);
		req.setUpass(pwd);
		req.setTime(String.valueOf(System.currentTimeMillis()));
		
		return req;
		
	}
	
	
	/**
	 * time fills accident_time, while the time field holds the build moment. networkType comes
	 * from the caller here, whereas the init request reads it through AndroidUtil.
	 */
	public static BaseRequest createReportBugRequest(Context context,String time,String networkType,String errorInfo){
		
		ReportBugRequest req = new ReportBugRequest();
		
		req.setAccess_token(ValroVanContext.initResultBean.access_token);
		req.setApiUrl("/V3/report/bug");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setAccident_time(time);
		req.setDevice(ANDROID_DEVICE);
		req.setContent(errorInfo);
		req.setNetwork(networkType);
		req.setSdkver(Constant.SDK_VERSION);
		req.setTime(String.valueOf(System.currentTimeMillis()));
		
		return req;
		
	}
	
	
	/**
	 * Takes no Context and reads nothing from the device. Each of the twelve strings goes to one
	 * field: partyName to partyname, serverId to server_id and vipLevel to vip.
	 */
	public static BaseRequest createCollectRoleRequest(String balance,String channel,String level,String mount,String partyName,
			String roleId,String roleName,String serverId,String sex,String sword,String type,String vipLevel){
		
		CollectRoleRequest req = new CollectRoleRequest();
		
		req.setAccess_token(ValroVanContext.initResultBean.access_token);
		req.setApiUrl("/V3/role/collect");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setBalance(balance);
		req.setChannel(channel);
		req.setLevel(level);
		req.setMount(mount);
		req.setPartyname(partyName);
		req.setRoleid(roleId);
		req.setRolename(roleName);
		req.setServer_id(serverId);
		req.setSex(sex);
		req.setSword(sword);
		req.setTime(String.valueOf(System.currentTimeMillis()));
		req.setType(type);
		req.setVip(vipLevel);
		
		return req;
		
	}
	
	
	/**
	 * Both ints are sent as decimal strings, e.g. page 2 and pageSize 20 give "2" and "20". Zero
	 * or negative values are not checked.
	 */
	public static BaseRequest createGetOrderListRequest(int page,int pageSize){
		
		OrderListRequest req = new OrderListRequest();
		
		req.setAccess_token(ValroVanContext.initResultBean.access_token);
		req.setApiUrl("/V3/order/lists");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setPage(String.valueOf(page));
		req.setSize(String.valueOf(pageSize));
		req.setTime(String.valueOf(System.currentTimeMillis()));
		
		return req;
		
	}
	
	
	/**
	 * The long is sent as its decimal string, e.g. 600 becomes "600". The login token comes from
	 * currentUser, so a null currentUser throws here.
	 */
	public static BaseRequest createGetPayChannelRequest(long money){
		
		PayChannelListRequest req = new PayChannelListRequest();
		
		req.setApiUrl("/V4/order/payment");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setAccess_token(ValroVanContext.initResultBean.access_token);
		req.setAmount(String.valueOf(money));
		req.setTime(String.valueOf(System.currentTimeMillis()));
		req.setToken(ValroVanContext.currentUser.getLogin_token());
		
		return req;
		
	}
	

	/**
	 * Same fields as createSdkOrderRequest; only the path differs. type is fixed to "0", and the
	 * login token again comes from currentUser.
	 */
	public static BaseRequest createWebOrderRequest(String orderId,String goodName,long amount,String payIdentify,
			String serverNo,String roleId,String roleName,String roleLevel,String extension){
		
		OrderRequest req = new OrderRequest();
		
		req.setApiUrl("/V4/order/webpay");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setAccess_token(ValroVanContext.initResultBean.access_token);
		req.setAmount(String.valueOf(amount));
		req.setCp_order_id(orderId);
		req.setExtension(extension);
		req.setOrder_name(goodName);
		req.setPaytype(payIdentify);
		req.setRolename(roleName);
		req.setLevel(roleLevel);
		req.setServer_no(serverNo);
		req.setTime(String.valueOf(System.currentTimeMillis()));
		req.setType("0");
		req.setRoleid(roleId);
		req.setToken(ValroVanContext.currentUser.getLogin_token());
		
		return req;
	}
	
	
	/**
	 * Parameter order is roleName before roleId, the reverse of createWebOrderRequest, so
	 * positional callers must match this order.
	 */
	public static BaseRequest createSdkOrderRequest(String orderId,String goodName,long amount,String payIdentify,
			String serverNo,String roleName,String roleId,String roleLevel,String extension){
		
		OrderRequest req = new OrderRequest();
		
		req.setApiUrl("/V4/order/sdkpay");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setAccess_token(ValroVanContext.initResultBean.access_token);
		req.setAmount(String.valueOf(amount));
		req.setCp_order_id(orderId);
		req.setExtension(extension);
		req.setOrder_name(goodName);
		req.setPaytype(payIdentify);
		req.setRolename(roleName);
		req.setLevel(roleLevel);
		req.setServer_no(serverNo);
		req.setTime(String.valueOf(System.currentTimeMillis()));
		req.setType("0");
		req.setRoleid(roleId);
		req.setToken(ValroVanContext.currentUser.getLogin_token());
		
		return req;
	}
	
	/**
	 * Sends only the account string with the common fields; no login token is attached.
	 */
	public static BaseRequest createQueryIsBindRequest(String account){
		QueryIsBindMobileRequest req = new QueryIsBindMobileRequest();
		
		req.setAccess_token(ValroVanContext.initResultBean.access_token);
		req.setAccount(account);
		req.setApiUrl("/V3/user/isbind");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setTime(String.valueOf(System.currentTimeMillis()));

		return  req;
	}
	
	/**
	 * Needs no user input: only the access token, time, path and secret are set.
	 */
	public static BaseRequest createGuestLoginRequest(){
		GuestLoginRequest req = new GuestLoginRequest();
		
		req.setAccess_token(ValroVanContext.initResultBean.access_token);
		req.setTime(String.valueOf(System.currentTimeMillis()));
		req.setApiUrl("/v4/user/guest");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());	

		return  req;
	}
	
	public static BaseRequest createLoginRequest(String uname, String upsw){
		LoginRequest req = new LoginRequest();
		
		req.setAccess_token(ValroVanContext.initResultBean.access_token);	
		req.setApiUrl("/v4/user/login");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setTime(String.valueOf(System.currentTimeMillis()));
		req.setUname(uname);
		req.setUpass(upsw);

		return  req;
	}
	
	/**
	 * token is a caller-supplied value sent in the token field, separate from the access token
	 * taken from initResultBean.
	 */
	public static BaseRequest createAutoLoginRequest(String token){
		AutoLoginRequest req = new AutoLoginRequest();
		
		req.setAccess_token(ValroVanContext.initResultBean.access_token);	
		req.setApiUrl("/v4/user/autologin");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setTime(String.valueOf(System.currentTimeMillis()));
		req.setToken(token);

		return  req;
	}
	
	/**
	 * The mobile number goes into the info field, not a field named mobile. token is supplied by
	 * the caller rather than read from currentUser.
	 */
	public static BaseRequest createBindPhoneNoRequest(String mobile, String code, String token){
		BindMobileNoRequest req = new BindMobileNoRequest();
		req.setAccess_token(ValroVanContext.initResultBean.access_token);	
		req.setApiUrl("/v4/user/bind/mobile");
		req.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
		req.setCode(code);
		req.setTime(String.valueOf(System.currentTimeMillis()));
		req.setToken(token);
		req.setInfo(mobile);
		req.setCode(code);
		return req;
	}
}
