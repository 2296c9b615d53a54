/*
 * Runs one BaseRequest as a BaseAsyncTask and delivers either a parsed response or an exception to
 * an IResponse listener. The background step posts through OkHttpUtil and trims the body. It then
 * parses the body twice: first as BaseResponse to check ret and msg, then into the caller's
 * response class. onPostExecute passes the result to onComplete or the stored exception to
 * onError. For transport failures it can instead show a retry dialog that starts a fresh task with
 * the same request. The static httpTasks set is shared by all tasks, and stopAllHttpTask cancels
 * every task in it.
 */
package com.valrovan.official.oknet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valrovan.official.common.BaseAsyncTask;
import com.valrovan.official.common.Constant;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.official.rx.IResponse;
import com.valrovan.sdk.util.GsonUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.official.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs one request and reports to the listener. Each task records itself in httpTasks from
 * onPreExecute until it completes or is cancelled.
 */
public class OkHttpAsyncTask<Result extends BaseResponse> extends BaseAsyncTask<BaseRequest, Void, Result> {

    private static final String TAG = "OkHttpAsyncTask";

    private BaseRequest mRequest;
    /**
     * Default error reported if no step replaces it; each failing branch in doInBackground assigns
     * its own exception here.
     */
    private ValroVanFusionException mValroVanException = new ValroVanFusionException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
    private boolean isShowNetworkError = false; // 是否显示网络异常提示
    /**
     * Set true only when OkHttpUtil throws HttpAccessException; it decides whether onPostExecute
     * may offer the retry dialog.
     */
    private boolean isNetWorkError = false; // 请求是否为网络异常
    private IResponse<Result> mResponseListener;
    private Class<?> rspClazz;
    private Context mContext;
    public static int retryTimesLimit = 2;


    /**
     * With this constructor isShowNetworkError stays false, so every failure goes straight to
     * onError.
     */
    public OkHttpAsyncTask(IResponse<Result> responseListener, Class clazz, Context context) {
        super(context);
        this.rspClazz = clazz;
        this.mResponseListener = responseListener;
        this.mContext = context;
    }

    /**
     * The error dialog and OkHttpUtil both use mContext.
     */
    public OkHttpAsyncTask(IResponse<Result> responseListener, Class clazz, Context context, boolean isShowRetryDialog) {
        super(context);
        this.isShowNetworkError = isShowRetryDialog;
        this.rspClazz = clazz;
        this.mResponseListener = responseListener;
        this.mContext = context;
    }


    protected String doHttpPost(BaseRequest requestBean) throws HttpAccessException, ParseJsonException {

        // Cuts everything after the last '}', e.g. "{\"ret\":0}\n" becomes "{\"ret\":0}". A body
        // with no '}' becomes empty, and a null body throws inside the try, which is reported as
        // ParseJsonException -101.
        String rspBody = OkHttpUtil.getInstance(mContext).doPost(requestBean);
        try {
            rspBody = rspBody.substring(0, rspBody.lastIndexOf("}")+1);
        } catch (Exception e) {
            throw new ParseJsonException(-101, Constant.Message.HTTP_PARSE_ERROR, requestBean.getApiUrl(), e);
        }
        LogUtil.Network.i("OkHttpAsyncTask-response", rspBody);
        return rspBody;
    }

    /**
     * 响应的body经过三层处理（检查http response的status code、解析外层的BaseResponse、解析内层的真正返回数据BaseResponse）,
     * 这些步骤任何一层都可能抛出异常，请根据异常细分code处理
     *
     */
    @Override
    protected Result doInBackground(BaseRequest... params) {
        super.doInBackground(params);

        String rsp = null;
        Result baseRsp = null;
        BaseRequest request = params[0];
        mRequest = request; // 记录请求;

        // 执行http请求
        try {
            rsp = doHttpPost(request);

            // ret and msg are read from the generic BaseResponse first. Success needs ret == 0 and
            // a non-blank msg. For example, ret 1005 with msg "x" becomes
            // HttpAccessException(1005, "x"), and ret 0 with a blank msg gives the -99 JSON error.
            BaseResponse tempRsp = GsonUtil.getInstance().parse(BaseResponse.class, rsp);
            if (tempRsp.ret == 0 && !StringUtils.isBlank(tempRsp.msg)) {
                baseRsp = (Result) GsonUtil.getInstance().parse(rspClazz, rsp);
                isNetWorkError = false;
                // A task cancelled after parsing drops its result, so no completion is delivered
                // for it.
                if (this.isCancelled()) {
                    baseRsp = null;
                }
            } else {
                if (!StringUtils.isBlank(tempRsp.msg)) {
                    mValroVanException = new HttpAccessException(tempRsp.ret, tempRsp.msg);
                    isNetWorkError = false;
                } else {
                    mValroVanException = new HttpAccessException(-99, Constant.Message.HTTP_JSON_ERROR);
                    isNetWorkError = false;
                }

            }

        } catch (HttpAccessException e) {
            e.printStackTrace();
            mValroVanException = e;
            isNetWorkError = true;
        } catch (ParseJsonException e) {
            mValroVanException = e;
            isNetWorkError = false;
        } catch (Exception e) {
            e.printStackTrace();
            mValroVanException = new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR, request.getApiUrl(), e);
            isNetWorkError = false;
        }

        return baseRsp;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        // Removed before any callback runs, so a listener that starts a new task sees this one
        // already gone.
        httpTasks.remove(this);

        if (result != null) {
            if (mResponseListener != null) {
                mResponseListener.onComplete(result);
            }
        } else {
            // The retry dialog appears only when it was enabled in the constructor and the failure
            // was a transport error. Retry reuses mRequest unchanged, including its original time
            // field. Cancel delivers the stored exception.
            if (result == null && isShowNetworkError && isNetWorkError) {
                new AlertDialog.Builder(mContext).setTitle(Constant.Message.HTTP_TIPS_TITLE)
                        .setMessage(Constant.Message.HTTP_TIPS_MESSAGE)
                        .setPositiveButton(Constant.Message.HTTP_TIPS_RETRY, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                (new OkHttpAsyncTask(mResponseListener, rspClazz, mContext, isShowNetworkError)).execute(mRequest);
                            }
                        })
                        .setNegativeButton(Constant.Message.HTTP_TIPS_CANCEL, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (mResponseListener != null) {
                                    mResponseListener.onError(mValroVanException);
                                }
                            }
                        }).show();
            } else {
                if (mResponseListener != null) {
                    mResponseListener.onError(mValroVanException);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // 添加请求到任务栈
        httpTasks.add(this);

        // 回调接口
        if (mResponseListener != null) {
            mResponseListener.onStart();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Only swaps in the -102 cancel error; the listener receives no onError from this method.
        httpTasks.remove(this);

        mValroVanException = new HttpAccessException(-102, Constant.Message.HTTP_CANCEL);
    }

    /**
     * Holds every task between onPreExecute and its completion or cancellation; it is static, so
     * it spans all listeners.
     */
    public static Set<OkHttpAsyncTask<?>> httpTasks = new HashSet<OkHttpAsyncTask<?>>();

    public static void stopAllHttpTask() {
        for (OkHttpAsyncTask<?> task : httpTasks) {
            // cancel(false) does not interrupt doInBackground; a running request finishes its HTTP
            // call and its result is discarded.
            task.cancel(false);
        }
        httpTasks.clear();
    }
}
