/*
 * Connects a game's calls to the SDK. valroVanInit puts the app settings into the shared static
 * ValroVanContext fields, loads the message strings and starts the server initialize request.
 * Login and charge then read the init result's enable flags and notice text. They show a notice
 * dialog first, or report a failure code through CallbackHelper. Login picks between the login
 * screen, a silent auto login, the auto login screen and the index screen. Charge may pass through
 * a certification page before it opens the payment channel screen. While a user is logged in, the
 * lifecycle hooks add and remove the floating widget.
 */
package com.valrovan.official.agent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valrovan.official.activity.AutoLoginActivity;
import com.valrovan.official.activity.BaseActivity;
import com.valrovan.official.activity.CertWebviewActivity;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.activity.PyActivity;
import com.valrovan.official.common.Constant.Message;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.official.logic.CollectInfoManager;
import com.valrovan.official.logic.FloatManager;
import com.valrovan.official.logic.InitialManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.StringUtils;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.official.vo.UserBean;

@SuppressLint("NewApi")
public class ApiAgent {

	private static final String TAG = "ApiAgent";
	/**
	 * Static, so every instance shares it; valroVanInit and valroVanLogin both overwrite it with
	 * the activity they receive.
	 */
	public static Activity curActivity;
	/**
	 * Set only by setRoleData; showPay sends its role id, or an empty string when no role has been
	 * set yet.
	 */
	private GameRoleBean mGameRole;
	/**
	 * Set by valroVanLogout and cleared by the next doLogin, so exactly one login after a logout
	 * goes straight to the login screen instead of auto login.
	 */
	private boolean isLogout = false;

	public ApiAgent() {

	}

	public void onCreate(Activity activity){

	}

	public void onRestart(Activity activity){

	}

	public void onStart(Activity activity){

	}

	public void onStop(Activity activity){
		if (ValroVanContext.isLogin) {
			FloatManager.getInstance(activity).removeFloat();
		}
		// Runs whether or not a user is logged in; only the float removal depends on login state.
		OkHttpAsyncTask.stopAllHttpTask();
	}

	public void onPause(Activity activity){

	}

	public void onDestroy(Activity activity){
		if (ValroVanContext.isLogin) {
			FloatManager.getInstance(activity).removeFloat();
		}
	}

	public void onResume(Activity activity){
		if (ValroVanContext.isLogin) {
			// Pairs with the removal in onStop and onDestroy, so the float comes back each time
			// the activity resumes with a logged-in user.
			FloatManager.getInstance(activity).showFloat();
		}
	}

	public void valroVanInit(final Activity activity, AppInfo appInfo , final CallbackHelper.OnInitListener listener ) {
		// appInfo must be non-null, since its getters are called directly; login reuses the stored
		// ValroVanContext.appInfo to retry init.
		ValroVanContext.context = activity;
		curActivity=activity;
		ValroVanContext.appInfo = appInfo;
		ValroVanContext.host = appInfo.getHost();
		ValroVanContext.language = appInfo.getLanguage();
		ValroVanContext.source_language= appInfo.getSource_language();
		Message.init();
		// The outcome reaches the caller only through listener; with a null listener both success
		// and failure end here without a report.
		InitialManager.getInstance(activity).init(activity, new IResponse<InitializeResponse>(){
			@Override
			public void onStart() {
			}

			@Override
			public void onError(ValroVanFusionException e) {
				if (listener != null) {
					listener.onFailure(e.getErrorCode(),e.getMessage());
				}
			}

			@Override
			public void onComplete(InitializeResponse t) {
				if (listener != null) {
					listener.onSuccess();
				}
			}
		});
	}


	/*it will auto login */
	public void valroVanLogin(final Activity activity) {
		curActivity=activity;
		// Example: init succeeded and is_login is true with a non-empty login_notice, so a
		// bulletin dialog shows and doLogin runs on close; with is_login false the disabled dialog
		// shows and -102 is reported on close.
		if (ValroVanContext.isInitSucc()) {
			if (!ValroVanContext.initResultBean.is_login) {
				NoticeDialogActivity.showNoticeDialog(activity, Message.LOGIN_DISABLE_TITLE, ValroVanContext.initResultBean.login_notice, new NoticeDialogActivity.OnCloseListener() {
					@Override
					public void onClose() {
						CallbackHelper.onLoginFailure(-102, Message.LOGIN_DISABLE_MESSAGE);
					}
				});
			} else {
				if (!StringUtils.isEmpty(ValroVanContext.initResultBean.login_notice)) {
					NoticeDialogActivity.showNoticeDialog(activity, Message.BULLETIN, ValroVanContext.initResultBean.login_notice, new NoticeDialogActivity.OnCloseListener() {

						@Override
						public void onClose() {
							doLogin(activity);
						}
					});
				}else{
					doLogin(activity);
				}
			}
		} else if (!ValroVanContext.isInitSucc()) {
			if (ValroVanContext.appInfo == null) {
				CallbackHelper.onLoginFailure(-104, Message.INIT_NULL);
			} else {
				valroVanInit(activity, ValroVanContext.appInfo, new CallbackHelper.OnInitListener() {
					@Override
					public void onSuccess() {
						doLogin(activity);
					}
					@Override
					public void onFailure(int errorCode, String errorMsg) {
						CallbackHelper.onLoginFailure(-104, Message.LOGIN_INIT_FAIL);
					}
				});
			}
		}


	}

	/**
	 * Order of checks: a pending logout wins, then the stored auto-login setting, and with neither
	 * the index screen opens.
	 */
	private void doLogin(final Activity activity){
	    if(isLogout){
	        LoginActivity.startLogin(activity);
            isLogout = false;
        }else{
            if (UserManager.getInstance(activity).isAutoLogin(activity)) {
                // The request runs here without any screen only when init succeeded and login_sec
                // is 0; any other value hands off to the auto login screen.
                if (ValroVanContext.isInitSucc() && ValroVanContext.initResultBean.login_sec == 0) {
                    UserBean userBean = UserManager.getInstance(activity).getAutoLoginUser(activity);
                    UserManager.getInstance(activity).doAutoLogin(activity, userBean, new IResponse<UserBean>(){
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(UserBean t) {
                            FloatManager.getInstance(activity).showFloat();
                            BaseActivity.checkCert(t);
                        }

                        @Override
                        public void onError(ValroVanFusionException e) {
                            // On failure the user sees the error text and falls back to the manual
                            // login screen.
                            Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            LoginActivity.startLogin(activity);
                        }

                    });
                } else {
                    AutoLoginActivity.startAutoLogin(activity);
                }
            } else {
                IndexActivity.startIndex(activity);
            }
        }
    }


	public void valroVanCharge(final Context context, final String orderId, final String goodName,
			long amount, final String serverNo,final String roleName,
			String rolelevel, boolean isFixed, String extension, final CallbackHelper.OnChargeListener onChargeListener) {
		// Registered before any check, so the disabled-payment and not-initialized paths below
		// also reach this listener.
		CallbackHelper.setOnChargeListener(onChargeListener);
		if (ValroVanContext.isInitSucc()) {

			if (!ValroVanContext.initResultBean.is_pay) {
				NoticeDialogActivity.showNoticeDialog(context, Message.PAY_DISABLE_TITLE, ValroVanContext.initResultBean.pay_notice, new NoticeDialogActivity.OnCloseListener() {
					@Override
					public void onClose() {
						CallbackHelper.onChargeFailure(-102, Message.PAY_DISABLE_MESSAGE);
					}
				});
			} else {

				if (!StringUtils.isEmpty(ValroVanContext.initResultBean.pay_notice)) {
					NoticeDialogActivity.showNoticeDialog(context, Message.BULLETIN, ValroVanContext.initResultBean.pay_notice, new NoticeDialogActivity.OnCloseListener() {
						@Override
						public void onClose() {
							showPay(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, onChargeListener);
						}

					});
				} else {
					showPay(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, onChargeListener);
				}
			}
		} else {
			// Unlike login, charge does not retry init; it reports -104 and stops.
			CallbackHelper.onChargeFailure(-104, Message.INIT_NOT_INIT);
		}
	}

	private void showPay(final Context context, final String orderId, final String goodName, long
			amount,
						 final String serverNo, final String roleName, String rolelevel, boolean
								 isFixed, String extension, final CallbackHelper.OnChargeListener onChargeListener) {
		// With no current user it returns without calling any listener.
		if (null != ValroVanContext.currentUser) {
			// When getTime is 2, the certification page goes before payment; any other value goes
			// straight to the payment channel screen.
			if (ValroVanContext.certResult.getTime() == 2) {
				// The callback is registered before the page opens, so it is in place when the
				// page closes. Payment goes on if certification succeeded or was not forced.
				// Example: isSuccess false with isForce true stops here.
				CertResult.setCertCallback(new CertResult.CertCallback() {
					@Override
					public void onClose(boolean isSuccess, boolean isForce) {
						if (isSuccess || !isForce) {
							String roleId = mGameRole ==null?"":mGameRole.getRoleid();
							PyActivity.startGetPayChannel(context, orderId, goodName, amount, serverNo, roleId, roleName, rolelevel, extension, isFixed);
						}
					}
				});
				CertWebviewActivity.showCertUI(context, ValroVanContext.certResult.getTime(), ValroVanContext.certResult.getUrl(), ValroVanContext.certResult.isForce());
			} else {
				PyActivity.startGetPayChannel(context, orderId, goodName, amount, serverNo, mGameRole ==null?"":mGameRole.getRoleid(), roleName, rolelevel, extension, isFixed);
			}
		}
	}


	public void ValroVanExit(Activity activity,final CallbackHelper.OnExitListener onExitListener) {
		if (onExitListener != null) {
			// Only forwards to the listener; no SDK state is changed.
			onExitListener.onGameExit();
		}
	}



	public void valroVanLogout(Activity activity ) {
        // Set before logging out, so the next valroVanLogin opens the login screen instead of auto
        // login.
        isLogout = true;
        UserManager.getInstance(activity).logoutUser(activity,ValroVanContext.currentUser);
		// Fires right after logoutUser returns, whatever its result.
		CallbackHelper.onLogoutSuccess();
	}

	public void setRoleData(Context context , GameRoleBean gameRole ) {
		// The stored role supplies the role id for later payments; the role info is also passed on
		// to CollectInfoManager with a null third argument.
		mGameRole = gameRole;
		CollectInfoManager.getInstance().collectGameRoleInfo(context, gameRole , null);
	}


	public void onNewIntent(Intent intent){

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){

	}
}
