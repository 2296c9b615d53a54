/*
 * Implements the game-facing SDK by combining the fusion layer with the official SDK (ApiAgent)
 * and helper platforms (AssistSdkManager). The constructor loads channel data and registers
 * CallbackHelper's user listener, which passes official login and logout to the game and starts or
 * stops online-time tracking. Init runs fusion init, then official init, then helper init, and
 * only then tells the game. Charge first creates a fusion order, then pays through the official
 * SDK with that order id. Login and charge refuse until fusion init has succeeded and its result
 * allows them. Lifecycle calls go to ApiAgent, then to the helpers.
 */
package com.valrovan.sdk.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.official.activity.BindActivity;
import com.valrovan.official.agent.ApiAgent;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.IsBindMobileResponse;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.StringUtils;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.CollectInfoManager;
import com.valrovan.sdk.logic.CommentManager;
import com.valrovan.sdk.logic.InitialManager;
import com.valrovan.sdk.logic.OnlineTimeManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.logic.PayManager;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

/**
 * 融合SDK的实现：融合初始化、下单、在线时长与辅助平台，登录、支付等交给官方SDK（ApiAgent）.
 */
public class SdkAgent {

	private static final String TAG = "SdkAgent";

	/**
	 * 渠道包信息：包注释（渠道打包后，JSON，键为小写名）或 AndroidManifest 的 meta-data（大写名）.
	 */
	private static final String[] CHANNEL_KEYS = {"LN_FUSION_VER", "LN_FUSION_ADVER", "LN_LANGUAGE", "LN_CHANNEL",
			"LN_VER_CHANNEL", "LN_VER_OFFICIAL", "LN_VER_GAME", "LN_VER_FUSION", "LN_VER_PUSH",
			"LN_VER_PACKAGE_TIME", "LN_VER_PATCH_TIME"};

	private final ApiAgent mApiAgent = new ApiAgent();
	private final AssistSdkManager mAssist;
	/**
	 * Holds only the CHANNEL_KEYS entries found at construction; a key missing from the source
	 * stays absent, so getProperty returns null for it.
	 */
	private final Properties mChannel = new Properties();
	/**
	 * Replaced by init and login, and read by the login, online-time and charge callbacks, so
	 * helper events use the most recently passed activity.
	 */
	private Activity mActivity;
	/**
	 * Null until setRoleData is called; until then, charges and online-time uploads send empty
	 * role and server ids.
	 */
	private GameRoleBean mGameRole;

	public SdkAgent(Activity activity) {
		mActivity = activity;
		// Must be set before loadChannel, because isRepackage reads initContext.
		FusionSdkContext.initContext = activity;
		// 服务器地址表（HostList）由官方SDK的上下文读取
		if (ValroVanContext.context == null) {
			ValroVanContext.context = activity;
		}
		loadChannel(activity);
		Constant.Message.init();
		mAssist = AssistSdkManager.getInstance(activity);
		// Replaces any earlier user listener in CallbackHelper, so the newest SdkAgent receives
		// official login events.
		CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
			@Override
			public void onLoginSuccess(String account, String unionUid, String token) {
				// 游戏收到的顺序：valrovanId, token, uname
				CallbackHandler.onLoginSuccess(unionUid, token, account);
				// Each login success starts online-time tracking when the init result allows it,
				// and tells the helpers the union uid and account.
				startOnlineTime();
				mAssist.onLogin(mActivity, unionUid, account);
			}

			@Override
			public void onLoginFailure(int errorCode, String errorMsg) {
				CallbackHandler.onLoginFailure(errorCode, errorMsg);
			}

			@Override
			public void onLogout() {
				// Stops the online-time task and tells the helpers before the game hears of the
				// logout.
				OnlineTimeTask.exit();
				mAssist.onLogout(mActivity);
				CallbackHandler.onLogoutSuccess();
			}
		});
	}

	public static boolean isRepackage() {
		return CommentManager.getInstance(FusionSdkContext.initContext).isValid();
	}

	private void loadChannel(Context context) {
		try {
			if (isRepackage()) {
				// 注释内容为去掉首尾 {} 的 JSON
				JSONObject comment = new JSONObject("{" + CommentManager.getInstance(context).getCommentContent() + "}");
				for (String key : CHANNEL_KEYS) {
					if (comment.has(key.toLowerCase())) {
						mChannel.setProperty(key, comment.getString(key.toLowerCase()));
					}
				}
			} else {
				Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA).metaData;
				for (String key : CHANNEL_KEYS) {
					// Meta-data values can be numbers or booleans, so String.valueOf turns each
					// into text.
					if (meta != null && meta.get(key) != null) {
						mChannel.setProperty(key, String.valueOf(meta.get(key)));
					}
				}
			}
		} catch (JSONException | PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		FusionSdkContext.fusionVer = mChannel.getProperty("LN_FUSION_VER");
		FusionSdkContext.fusionAdVer = mChannel.getProperty("LN_FUSION_ADVER");
		FusionSdkContext.language = mChannel.getProperty("LN_LANGUAGE");
		FusionSdkContext.lnVerChannel = mChannel.getProperty("LN_VER_CHANNEL");
		FusionSdkContext.lnVerOfficial = mChannel.getProperty("LN_VER_OFFICIAL");
		FusionSdkContext.lnVerGame = mChannel.getProperty("LN_VER_GAME");
		FusionSdkContext.lnVerFusion = mChannel.getProperty("LN_VER_FUSION");
		FusionSdkContext.lnVerPush = mChannel.getProperty("LN_VER_PUSH");
		FusionSdkContext.lnVerPackageTime = mChannel.getProperty("LN_VER_PACKAGE_TIME");
		FusionSdkContext.lnVerPatchTime = mChannel.getProperty("LN_VER_PATCH_TIME");
	}

	public void valroVanInit(final Activity activity, AppInfo appInfo, final CallbackHandler.OnInitListener listener) {
		mActivity = activity;
		FusionSdkContext.fusionAppId = appInfo.getAppId();
		FusionSdkContext.fusionAppKey = appInfo.getAppSeceret();
		// Registering a null receiver for the sticky battery broadcast returns its last intent
		// without registering anything.
		Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			FusionSdkContext.isCharge = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
			// For example, level 90 with scale 200 gives 90*100/200 = 45. max(1, ...) keeps a zero
			// scale from dividing by zero, and integer division rounds down.
			FusionSdkContext.batteryPercent = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
					/ Math.max(1, battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
		}
		// The official app info reuses the game's id and secret and the channel's language and ad
		// version.
		final com.valrovan.official.vo.AppInfo officialInfo = new com.valrovan.official.vo.AppInfo();
		officialInfo.setAppId(appInfo.getAppId());
		officialInfo.setAppSeceret(appInfo.getAppSeceret());
		officialInfo.setLanguage(FusionSdkContext.language);
		officialInfo.setAdVer(FusionSdkContext.fusionAdVer);
		InitialManager.getInstance(activity).activate(activity);
		InitialManager.getInstance(activity).init(activity, new IResponse<InitResult>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(InitResult result) {
				// Official init starts only after fusion init completes; a fusion error goes
				// straight to the game, and official init never runs.
				mApiAgent.valroVanInit(activity, officialInfo, new CallbackHelper.OnInitListener() {
					@Override
					public void onSuccess() {
						// Helpers are initialised with the channel data only after both inits
						// succeed, just before the game is told.
						mAssist.init(activity, mChannel);
						listener.onSuccess();
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						listener.onFailure(errorCode, errorMsg);
					}
				});
			}

			@Override
			public void onError(ValroVanFusionException e) {
				listener.onFailure(e.getErrorCode(), e.getMessage());
			}
		});
	}

	private String message(String name) {
		// Resolves the resource name to an id through ResourcesUtil, then loads the localized
		// string for that id.
		return ResourcesUtil.get().getResources().getString(ResourcesUtil.get().getString(name));
	}

	public void valroVanLogin(Activity activity) {
		mActivity = activity;
		// Checks run in order: fusion init, the server's login switch, then the update check. When
		// checkState returns false, this method reports nothing to the game.
		if (!FusionSdkContext.isInitSucc()) {
			CallbackHandler.onLoginFailure(-104, message("lnfusion_platform_login_fail"));
		} else if (!FusionSdkContext.initResult.isOpenLogin()) {
			String notice = FusionSdkContext.initResult.getLoginNotice();
			// An empty server notice falls back to the default failure message.
			CallbackHandler.onLoginFailure(-102, StringUtils.isEmpty(notice) ? message("lnfusion_platform_login_fail") : notice);
		} else if (AppCompatUpdateManager.getInstance().checkState(activity)) {
			mApiAgent.valroVanLogin(activity);
		}
	}

	public void valroVanLogout(Activity activity) {
		mApiAgent.valroVanLogout(activity);
	}

	private void startOnlineTime() {
		// When init has failed, or the alive value is 0 or less, no online-time task is started.
		if (FusionSdkContext.isInitSucc() && FusionSdkContext.initResult.getAlive() > 0) {
			OnlineTimeTask.start(mActivity, FusionSdkContext.initResult.getAlive(), new OnlineTimeManager.TimeoutListener() {
				@Override
				public void uploadTime(long seconds) {
					// Reads mGameRole at upload time, so a role set after login is used by later
					// uploads.
					OnlineTimeManager.getInstance().upload(mActivity, null,
							mGameRole == null ? "" : mGameRole.getRoleid(), mGameRole == null ? "" : mGameRole.getServer_id(), seconds);
				}
			});
		}
	}

	public void setRoleData(Context context, GameRoleBean gameRole) {
		mGameRole = gameRole;
		CollectInfoManager.getInstance().collectGameRoleInfo(context, gameRole, null);
		mApiAgent.setRoleData(context, gameRole);
		JSONObject role = new JSONObject();
		try {
			role.put("roleid", gameRole.getRoleid());
			role.put("rolename", gameRole.getRolename());
			role.put("level", gameRole.getLevel());
			role.put("server_id", gameRole.getServer_id());
			role.put("type", gameRole.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Helpers receive a JSON copy of the role with the keys roleid, rolename, level, server_id
		// and type.
		mAssist.onCollectData(mActivity, role);
	}

	public void valroVanExit(final Activity activity, final CallbackHandler.OnExitListener listener) {
		// Helpers hear of the exit first; the game's listener runs only when the official SDK
		// reports the exit.
		mAssist.onExit(activity);
		mApiAgent.ValroVanExit(activity, new CallbackHelper.OnExitListener() {
			@Override
			public void onGameExit() {
				listener.onGameExit();
			}
		});
	}

	public void valroVanCharge(final Context context, final String orderId, final String goodName, final long amount,
							   final String serverNo, final String roleName, final String rolelevel, final boolean isFixed,
							   final String extension, String flag, final CallbackHandler.OnChargeListener listener) {
		// Each refusal reports through the given listener and returns before any order is created.
		if (!FusionSdkContext.isInitSucc()) {
			listener.onFailure(-104, message("lnfusion_platform_pay_fail"));
			return;
		}
		if (!FusionSdkContext.initResult.isOpenPay()) {
			listener.onFailure(-102, message("lnfusion_platform_pay_fail"));
			return;
		}
		String roleId = mGameRole == null ? "" : mGameRole.getRoleid();
		PayManager.getInstance(context).order(context, amount, extension, rolelevel, orderId, goodName, roleId, roleName, serverNo,
				new IResponse<OrderResponse>() {
					@Override
					public void onStart() {
					}

					// On a created order, order_id from the response data wins over the game's id.
					// For example, data {"order_id":"F1"} with game order "G1" pays F1 through the
					// official SDK.
					@Override
					public void onComplete(OrderResponse order) {
						// 官方支付的订单号为融合订单号
						String fusionOrderId = order.data != null && order.data.has("order_id")
								? order.data.get("order_id").getAsString() : orderId;
						LogUtil.Info.i(TAG, "fusion order " + fusionOrderId + " for " + orderId);
						mApiAgent.valroVanCharge(context, fusionOrderId, goodName, amount, serverNo, roleName, rolelevel, isFixed,
								extension, new CallbackHelper.OnChargeListener() {
									@Override
									public void onSuccess(PayResult official) {
										// The game's result is built from its own order id and
										// amount, not from the official PayResult.
										PayResult result = new PayResult();
										result.setAmount(amount);
										result.setPayIdentify(orderId);
										JSONObject pay = new JSONObject();
										try {
											pay.put("order_id", fusionOrderId);
											pay.put("amount", amount);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										mAssist.onPay(mActivity, pay);
										listener.onSuccess(result);
									}

									@Override
									public void onFailure(int errorCode, String errorMsg) {
										listener.onFailure(errorCode, errorMsg);
									}
								});
					}

					@Override
					public void onError(ValroVanFusionException e) {
						// A failed fusion order ends the charge, and the official SDK is never
						// called.
						listener.onFailure(e.getErrorCode(), e.getMessage());
					}
				}, true);
	}

	public Object valroVanInvokeMethod(Activity activity, String methodName, String params) {
		mAssist.invokeMethod(activity, methodName, params);
		return null;
	}

	/**
	 * 当前账号是否已绑定手机.
	 */
	public void valroVanVerifiMobile(Context context, final CallbackHandler.OnVerifiMobileListener listener) {
		// Requires an official login and a current user before asking the server.
		if (!ValroVanContext.isLogin || ValroVanContext.currentUser == null) {
			listener.onFailure(-104, message("lnfusion_platform_login_fail"));
			return;
		}
		UserManager.getInstance(context).isBindMobile(context, ValroVanContext.currentUser.getAccount(),
				new com.valrovan.official.rx.IResponse<IsBindMobileResponse>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(IsBindMobileResponse t) {
						// Only is_bind equal to "1" counts as bound; any other value, or missing
						// data, fails with code -1 and the server's message.
						if (t.data != null && "1".equals(t.data.is_bind)) {
							listener.onSuccess();
						} else {
							listener.onFailure(-1, t.msg);
						}
					}

					@Override
					public void onError(ValroVanFusionException e) {
						listener.onFailure(e.getErrorCode(), e.getMessage());
					}
				});
	}

	public void valroVanBindPhone(Activity activity) {
		// 官方绑定手机界面
		BindActivity.startBind(activity);
	}

	public void valrovanOpenWeb(Activity activity, String url) {
		FloatWebViewActivity.start(activity, url);
	}

	public String getChannelLabel(Activity activity) {
		// Returns empty when the channel data had no LN_CHANNEL.
		return mChannel.getProperty("LN_CHANNEL", "");
	}

	public String getVerifyKey() {
		// Null until fusion init has succeeded; isVerify and getH5Url follow the same rule.
		return FusionSdkContext.isInitSucc() ? FusionSdkContext.initResult.getVertifyKey() : null;
	}

	public boolean isVerify() {
		return FusionSdkContext.isInitSucc() && FusionSdkContext.initResult.isVertify();
	}

	public String getH5Url() {
		return FusionSdkContext.isInitSucc() ? FusionSdkContext.initResult.getH5Url() : null;
	}

	public void onCreate(Activity activity) {
		mApiAgent.onCreate(activity);
		mAssist.onCreate(activity);
	}

	public void onStart(Activity activity) {
		mApiAgent.onStart(activity);
		mAssist.onStart(activity);
	}

	public void onRestart(Activity activity) {
		mApiAgent.onRestart(activity);
		mAssist.onRestart(activity);
	}

	public void onResume(Activity activity) {
		mApiAgent.onResume(activity);
		mAssist.onResume(activity);
		// The online-time task is resumed here and paused in onPause, in each case after both SDKs
		// have been forwarded the call.
		OnlineTimeTask.resume();
	}

	public void onPause(Activity activity) {
		mApiAgent.onPause(activity);
		mAssist.onPause(activity);
		OnlineTimeTask.pause();
	}

	public void onStop(Activity activity) {
		mApiAgent.onStop(activity);
		mAssist.onStop(activity);
		// Every pending OkHttpAsyncTask request is stopped when the host activity stops.
		OkHttpAsyncTask.stopAllHttpTask();
	}

	public void onDestroy(Activity activity) {
		mApiAgent.onDestroy(activity);
		mAssist.onDestroy(activity);
	}

	public void onNewIntent(Intent intent) {
		mApiAgent.onNewIntent(intent);
		mAssist.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mApiAgent.onActivityResult(requestCode, resultCode, data);
		mAssist.onActivityResult(requestCode, resultCode, data);
	}
}
