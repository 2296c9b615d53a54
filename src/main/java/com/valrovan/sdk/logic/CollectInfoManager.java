/*
 * Stores error reports in a preferences store named fusion_error_log and uploads them later, and
 * sends game role information to the server. Saving and uploading errors both require a successful
 * SDK init with all-log enabled. Each entry is keyed by its time string and removed only after its
 * upload completes, so failed uploads remain for the next call.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 角色信息采集统计
 *
 */
public class CollectInfoManager {

    private static final String KEY_MSG = "errorInfo";
    private static final String KEY_TIME = "time";
    private static final String KEY_NETWORK = "networkType";

    private static CollectInfoManager sInstance;

    public static synchronized CollectInfoManager getInstance(){
        if(sInstance == null) {
            sInstance = new CollectInfoManager();
        }
        return sInstance;
    }

    private CollectInfoManager(){
    }

    /**
     * Keyed by curTime, so two errors with the same time string overwrite each other; nothing is
     * saved when the gate is false or JSON building fails.
     */
    public void saveBugInfo(Context context, String err, String curTime, String netType) {
        if(FusionSdkContext.isInitSucc() && FusionSdkContext.initResult.isAllLog()) {
            PreferencesHelper pHelper = new PreferencesHelper(context, "fusion_error_log");
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put(KEY_MSG, err);
                jsonObj.put(KEY_TIME, curTime);
                jsonObj.put(KEY_NETWORK, netType);
                pHelper.setString(curTime, jsonObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadBugInfo(final Context context) {
        try {
            if (FusionSdkContext.isInitSucc() && FusionSdkContext.initResult.isAllLog()) {
                final PreferencesHelper pHelper = new PreferencesHelper(context, "fusion_error_log");
                // Every stored value must be a JSON object string; one that fails to parse throws
                // into the outer catch, which stops uploading the remaining entries.
                Map<String, String> errorMap = (Map<String, String>) pHelper.getAll();
                for (String errInfo: errorMap.values()) {
                    // Declared per iteration, so each request's callback removes the key of its
                    // own entry.
                    final JSONObject jsonObj = new JSONObject(errInfo);
                    // 异步回调
                    OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(BaseResponse t) {
                            try {
                                // Only a completed upload deletes its entry; onError leaves it
                                // stored for a later uploadBugInfo call.
                                pHelper.removeKey(jsonObj.getString(KEY_TIME));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ValroVanFusionException e) {
                        }
                    }, BaseResponse.class, context, false);

                    task.setCancelAble(false);
                    task.execute(NetMsgHandler.createReportBugRequest(context, jsonObj.getString(KEY_TIME), jsonObj.getString(KEY_NETWORK), jsonObj.getString(KEY_MSG)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计角色信息, 需要在sdk初始化成功后调用
     * @param gameRole
     * @param rspListener
     */
    public void collectGameRoleInfo(final Context context, GameRoleBean gameRole, final IResponse<BaseResponse> rspListener) {
        // Without init, error code -104 is passed to the listener synchronously and no request is
        // sent.
        if(!FusionSdkContext.isInitSucc()) {
            if (rspListener != null) {
                rspListener.onError(new ValroVanFusionException(-104, "sdk尚未初始化"));
            }
            return;
        }
        // 异步回调
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {

            @Override
            public void onStart() {
                if (rspListener != null) {
                    rspListener.onStart();
                }
            }

            @Override
            public void onComplete(BaseResponse t) {
                if (rspListener != null) {
                    rspListener.onComplete(t);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                if (rspListener != null) {
                    rspListener.onError(e);
                }
            }
        }, BaseResponse.class, context, false);

        task.setCancelAble(false);
        // gameRole must be non-null; its fields are passed to the request builder in this order.
        task.execute(NetMsgHandler.createCollectRoleRequest(
                gameRole.getBalance(),
                gameRole.getChannel(),
                gameRole.getLevel(),
                gameRole.getMount(),
                gameRole.getPartyname(),
                gameRole.getRoleid(),
                gameRole.getRolename(),
                gameRole.getServer_id(),
                gameRole.getSex(),
                gameRole.getSword(),
                gameRole.getType(),
                gameRole.getVip()
        ));
    }
}
