/*
 * Public entry point of the SDK for the game, kept as one shared instance that delegates every
 * operation to an SdkAgent. Calls that start a flow or open UI, such as init, login, logout, role
 * data, exit, charge, mobile verification, phone binding and web pages, are posted to the UI
 * thread of the main activity. Each result callback from the agent is posted back there before
 * reaching the game's listener. Lifecycle forwards and value-returning calls run directly on the
 * caller's thread. Init keeps its own in-progress and success flags, so repeated calls never
 * reinitialize a running or finished setup.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

/**
 * 对外接口类
 */
public class ValroVanSdk {
    private static ValroVanSdk sInstance;
    private SdkAgent mAgent;
    /**
     * initing and initSucc are read and written only inside runnables posted to mMainActivity's UI
     * thread, so every access happens on that one thread.
     */
    private boolean initing = false;
    private boolean initSucc = false;
    /**
     * Taken from FusionSdkContext.initContext, not from the constructor argument. It must be
     * non-null when the instance is created, or every method that posts work throws a
     * NullPointerException.
     */
    private Activity mMainActivity;

    private ValroVanSdk(Activity activity) {
        // The agent is bound to the activity given on the first getInstance call.
        mAgent = new SdkAgent(activity);
        mMainActivity = FusionSdkContext.initContext;
    }

    /**
     * Only the first activity counts; later calls return the existing instance unchanged.
     */
    public static synchronized ValroVanSdk getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new ValroVanSdk(activity);
        }
        return sInstance;
    }


    /**
     * Outcomes: while a run is in progress, a new call returns without ever calling its listener.
     * After a success, the listener gets onSuccess at once without contacting the agent. After a
     * failure both flags are cleared, so the next call starts a fresh init.
     */
    public void valroVanInit(final Activity activity, final AppInfo appInfo,
                           final CallbackHandler.OnInitListener initListener) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 正在初始化中不需要重复调用
                if (initing)
                    return;
                // 初始化成功
                if (initSucc) {
                    if (initListener != null) {
                        initListener.onSuccess();
                    }
                    return;
                }

                // Set before handing off to the agent, so a second call posted meanwhile sees the
                // run as in progress.
                initing = true;
                // The agent may report from another thread; each outcome is posted back so the
                // listener and the flag updates run on the UI thread.
                mAgent.valroVanInit(activity, appInfo, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        // 线程切换
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (initListener != null) {
                                    initListener.onSuccess();
                                }
                                // The flags are updated after the listener runs. A valroVanInit call
                                // made inside the listener still sees initing as true and returns.
                                initSucc = true;
                                initing = false;
                            }
                        });
                    }

                    @Override
                    public void onFailure(final int errorCode, final String errorMsg) {
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 线程切换
                                if (initListener != null) {
                                    initListener.onFailure(errorCode, errorMsg);
                                }
                                // Clearing both flags lets a later valroVanInit call retry from
                                // scratch.
                                initSucc = false;
                                initing = false;
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Lifecycle calls go straight to the agent on the caller's thread without posting, so the
     * agent sees them at the moment the activity reports them.
     */
    public void onCreate(Activity activity) {
        mAgent.onCreate(activity);
    }

    public void onStop(Activity activity) {
        mAgent.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        mAgent.onDestroy(activity);
    }

    public void onResume(Activity activity) {
        mAgent.onResume(activity);
    }

    public void onPause(Activity activity) {
        mAgent.onPause(activity);
    }

    public void onStart(Activity activity) {
        mAgent.onStart(activity);
    }

    public void onRestart(Activity activity) {
        mAgent.onRestart(activity);
    }

    public void onNewIntent(Intent intent) {
        mAgent.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mAgent.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Login takes no listener here; this method only posts the request to the UI thread.
     */
    public void valroVanLogin(final Activity activity) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanLogin(activity);
            }
        });
    }

    public void valroVanLogout(final Activity activity) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanLogout(activity);
            }
        });
    }

    /**
     * When called off the UI thread, the role update is queued behind work already posted there;
     * on the UI thread it runs at once.
     */
    public void setRoleData(final Context context, final GameRoleBean gameRole) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.setRoleData(context, gameRole);
            }
        });
    }

    /**
     * Capitalised alias kept for older callers. It behaves exactly like valroVanExit.
     */
    @Deprecated
    public void ValroVanExit(final Activity activity, final CallbackHandler.OnExitListener onExitListener) {
        valroVanExit(activity, onExitListener);
    }

    /**
     * 退出游戏
     */
    public void valroVanExit(final Activity activity, final CallbackHandler.OnExitListener onExitListener) {
        // Both exit outcomes are re-posted to the UI thread. With a null listener the agent still
        // handles the exit, but nothing is notified.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanExit(activity, new CallbackHandler.OnExitListener() {
                    @Override
                    public void onGameExit() {
                        if (onExitListener != null) {
                            // 线程切换
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onExitListener.onGameExit();
                                }
                            });
                        }
                    }

                    @Override
                    public void onChannelExit() {
                        if (onExitListener != null) {
                            // 线程切换
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onExitListener.onChannelExit();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * 充值接口
     */
    public void valroVanCharge(final Context context, final String orderId,
                            final String goodName, final long amount,
                            final String serverNo, final String roleName, final String rolelevel, final boolean isFixed,
                            final String extension, final CallbackHandler.OnChargeListener onChargeListener) {
        // Passes an empty flag, so both overloads reach the agent through the same path.
        valroVanCharge(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, "", onChargeListener);
    }

    /**
     * 充值接口2 增加flag参数
     */
    public void valroVanCharge(final Context context, final String orderId,
                            final String goodName, final long amount,
                            final String serverNo, final String roleName, final String rolelevel, final boolean isFixed,
                            final String extension, final String flag, final CallbackHandler.OnChargeListener onChargeListener) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The agent's success and failure are posted back to the UI thread before reaching
                // onChargeListener. With a null listener the charge still runs, but its result is
                // dropped.
                mAgent.valroVanCharge(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed,
                        extension, flag, new CallbackHandler.OnChargeListener() {
                    @Override
                    public void onFailure(final int errorCode, final String errorMsg) {
                        if (onChargeListener != null) {
                            //线程切换
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onChargeListener.onFailure(errorCode, errorMsg);
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(final PayResult payResult) {
                        if (onChargeListener != null) {
                            //线程切换
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onChargeListener.onSuccess(payResult);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * 兼容方式的调用
     */
    public Object valroVanInvokeMethod(Activity activity, String methodName, String params) {
        // Runs on the caller's thread rather than being posted, because its return value is needed
        // at once.
        return mAgent.valroVanInvokeMethod(activity, methodName, params);
    }

    /**
     * 验证手机
     */
    public void valroVanVerifiMobile(final Context context,
                                   final CallbackHandler.OnVerifiMobileListener onVerifiMobileListener) {
        // Same pattern as charge: the request is posted to the UI thread, and each verification
        // outcome is posted back before the listener is called.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanVerifiMobile(context, new CallbackHandler.OnVerifiMobileListener() {
                    @Override
                    public void onSuccess() {
                        if (onVerifiMobileListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onVerifiMobileListener.onSuccess();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(final int errorCode, final String errorMsg) {
                        if (onVerifiMobileListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onVerifiMobileListener.onFailure(errorCode, errorMsg);
                                }
                            });
                        }

                    }
                });
            }
        });
    }

    /**
     * 绑定手机
     */
    public void valroVanBindPhone(final Activity activity) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanBindPhone(activity);
            }
        });
    }

    /**
     * 打开游戏内网页
     */
    public void valrovanOpenWeb(final Activity activity, final String url) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The url is passed to the agent unchanged.
                mAgent.valrovanOpenWeb(activity, url);
            }
        });
    }

    public String getChannelLabel(Activity activity) {
        // Returns directly on the caller's thread.
        return mAgent.getChannelLabel(activity);
    }

    @Deprecated
    private String getVertifyKey() {
        // Returns the same agent value as getVerifyKey.
        return mAgent.getVerifyKey();
    }

    private String getVerifyKey() {
        return mAgent.getVerifyKey();
    }

    @Deprecated
    private boolean isVertify() {
        // Returns the same agent value as isVerify.
        return mAgent.isVerify();
    }

    private boolean isVerify() {
        return mAgent.isVerify();
    }

    private String getH5Url() {
        return mAgent.getH5Url();
    }
}
