/*
 * Connects a Unity game to the ValroVan SDK. onCreate sets up the SDK and registers listeners that
 * send each result to the Unity object "ClientMain" through UnitySendMessage. The public ln*
 * methods take plain calls or JSON strings, turn them into SDK requests, and mostly run those
 * requests on the UI thread. Every activity lifecycle callback is also passed on to the SDK.
 */
package com.valrovan.lmcq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.valrovan.common.CommonActivity;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CommonActivity {
    private ValroVanSdk mValroVanSdk;
    /**
     * lnLogin sets this static flag to 0 and lnwxLogin sets it to 1.
     */
    private static int LOGIN_TYPE = 0;
    boolean isActive = true;
    boolean ReYunChannelisActive = true;
    private Context context;
    public CommonActivity.Callback mCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();
        // The SDK instance is obtained and told about onCreate before valroVanInit is called. The
        // user and compat listeners are then registered through static CallbackHandler setters.
        mValroVanSdk = ValroVanSdk.getInstance(this);
        mValroVanSdk.onCreate(this);

        AppInfo appInfo = new AppInfo();
        appInfo.setAppId("YOUR_APP_ID");
        appInfo.setAppSeceret("YOUR_APP_SECRET");
        // A successful init does nothing here. A failure only shows a toast containing the code
        // and the message.
        mValroVanSdk.valroVanInit(this, appInfo, new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(MainActivity.this, "初始化失败" + code + "," + msg,
                        Toast.LENGTH_SHORT).show();
            }
        });

        // All three login outcomes go to the same Unity method, lnsdk_loginSucessful. The receiver
        // tells them apart by the payload: "error,code,msg" for a failure, the literal "logout",
        // or the id, token and name.
        CallbackHandler.setOnUserListener(new CallbackHandler.OnUserListener() {
            @Override
            public void onLoginSuccess(String valrovanId, String token, String uname) {
                // Success is sent as one comma-joined string "valrovanId,token,uname", so the
                // receiver splits on commas.
                UnityPlayer.UnitySendMessage("ClientMain", "lnsdk_loginSucessful", valrovanId + "," + token+","+uname);
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                UnityPlayer.UnitySendMessage("ClientMain", "lnsdk_loginSucessful", "error," + code + "," + msg);

            }

            @Override
            public void onLogout() {
                UnityPlayer.UnitySendMessage("ClientMain", "lnsdk_loginSucessful", "logout");
            }
        });

        // Any JSON the SDK reports through this listener is passed unchanged to
        // lnsdkCallBackWithJson, and null is returned to the SDK.
        CallbackHandler.setCompatListener(new CallbackHandler.ValroVanCompatListener() {
            @Override
            public Object callback(String json) {
                UnityPlayer.UnitySendMessage("ClientMain", "lnsdkCallBackWithJson", json);
                return null;
            }
        });
    }

    /**
     * Each lifecycle override calls super first and then the SDK method of the same name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mValroVanSdk.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mValroVanSdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mValroVanSdk.onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mValroVanSdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mValroVanSdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mValroVanSdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mValroVanSdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mValroVanSdk.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The login is posted with runOnUiThread, so callers on other threads are fine. The outcome
     * comes back through the OnUserListener set in onCreate.
     */
    public void lnLogin() {
        LOGIN_TYPE = 0;
        Log.d("Unity", "lnLogin");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mValroVanSdk.valroVanLogin(MainActivity.this);
            }
        });
    }


    public void lnwxLogin() {
        LOGIN_TYPE = 1;
    }

    /**
     * Switching account is done as an SDK logout. If the SDK then calls onLogout, Unity receives
     * "logout".
     */
    public void lnSwitchAccount() {
        Log.d("Unity", "lnSwitchAccount");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mValroVanSdk.valroVanLogout(MainActivity.this);
            }
        });
    }

    /**
     * Unlike login, the exit request is made on the calling thread. The game-exit path sends
     * "exit" to lnsdkCallBack, while the channel-exit path closes this activity.
     */
    public void lnQuit(){
        mValroVanSdk.ValroVanExit(this,new CallbackHandler.OnExitListener() {
            @Override
            public void onGameExit() {
                Log.d("Unity", "onGameExit");
                UnityPlayer.UnitySendMessage("ClientMain", "lnsdkCallBack","exit");
            }

            @Override
            public void onChannelExit() {
                Log.d("Unity", "onChannelExit");
                finish();
            }
        });
    }

    /**
     * Each getString, getLong or getBoolean throws JSONException if its key is missing or has the
     * wrong type. That exception is caught below, so no charge is started. For example,
     * {"amount":600, ...} passes 600 as a long.
     */
    public void lnPay(String jsonData) {
        try {
            Log.d("Unity", jsonData);
            JSONObject jsonObj = new JSONObject(jsonData);
            String serverid = jsonObj.getString("serverid");
            String roleid = jsonObj.getString("roleid");
            String productname = jsonObj.getString("productname");
            String productdesc = jsonObj.getString("productdesc");
            long amount = jsonObj.getLong("amount");
            boolean isQuota = jsonObj.getBoolean("isQuota");
            String appOrderId = jsonObj.getString("appOrderId");
            String lev = jsonObj.getString("lev");
            Log.d("Unity", "java_lnPay");
            mValroVanSdk.valroVanCharge(this, appOrderId, productname, amount, serverid, roleid, lev, isQuota, null, new CallbackHandler.OnChargeListener() {
                @Override
                public void onSuccess(PayResult result) {
                    UnityPlayer.UnitySendMessage("ClientMain", "lnsdk_PayCallback", "ok");
                    Toast.makeText(MainActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Failures reach Unity as "code,msg", for example code 2 with msg "cancel"
                    // gives "2,cancel". Success sends "ok".
                    UnityPlayer.UnitySendMessage("ClientMain", "lnsdk_PayCallback", code+","+msg);
                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
            Log.d("Unity", "java_lnPay ok");
        } catch (JSONException ex) {
            // 键没有找到
            Log.d("Unity", ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * All fourteen keys are required, and one missing key aborts before any role data is sent.
     * Android's JSONObject.getString turns numbers into text, so "lev":30 arrives as "30".
     */
    public void lnSubmitInfo(String jsonData) {
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            String roleId = jsonObj.getString("roleId");
            String name = jsonObj.getString("name");
            String lev = jsonObj.getString("lev");
            String serverId = jsonObj.getString("serverId");
            String serverName = jsonObj.getString("serverName");
            String balance = jsonObj.getString("balance");
            String channel = jsonObj.getString("channel");
            String mount = jsonObj.getString("mount");
            String partyname = jsonObj.getString("partyname");
            String sex = jsonObj.getString("sex");
            String sword = jsonObj.getString("sword");
            String type = jsonObj.getString("type");
            String vip = jsonObj.getString("vip");
            String roleCreateTime = jsonObj.getString("roleCreateTime");
            // Declared final so the anonymous Runnable below can capture it.
            final GameRoleBean gameRole = new GameRoleBean();
            gameRole.setBalance(balance);
            gameRole.setChannel(channel);
            gameRole.setLevel(lev);
            gameRole.setMount(mount);
            gameRole.setPartyname(partyname);
            gameRole.setRoleid(roleId);
            gameRole.setRolename(name);
            gameRole.setServer_id(serverId);
            gameRole.setSex(sex);
            gameRole.setSword(sword);
            gameRole.setType(type);
            gameRole.setVip(vip);
            gameRole.setRoleCreateTime(roleCreateTime);
            gameRole.setServer_name(serverName);

            // The role data is handed to the SDK on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mValroVanSdk.setRoleData(MainActivity.this, gameRole);
                }
            });
        } catch (JSONException ex) {
            // 键没有找到
            Log.d("error", ex.toString());
            ex.printStackTrace();
        }
    }


    public void lnUserCenter() {

    }

    public void lnRealNameRegister() {


    }

    public void  lnAntiAddictionQuery(){

    }

    /**
     * Overrides the CommonActivity method and calls the SDK directly on the calling thread.
     */
    @Override
    public  void openWeb(String url){
        mValroVanSdk.valrovanOpenWeb(this, url);
    }
    /**
     * The parameters are final so the Runnable can capture them. The method name and JSON go to
     * the SDK unchanged on the UI thread.
     */
    public void valrovanInvokeMethod(final String methodName, final String json){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mValroVanSdk.valroVanInvokeMethod(MainActivity.this, methodName, json);
            }
        });
    }
}
