/*
 * Posts one BaseRequest in the background and reports either the typed response or an error to an
 * IResponse listener. onPreExecute registers the task in the static httpTasks set and calls
 * onStart. doInBackground posts the request, trims the body and checks ret and msg through a
 * BaseResponse parse. It then records either a result or an exception, with a flag marking
 * transport failures. onPostExecute unregisters the task and calls onComplete or onError. For a
 * transport failure with the dialog enabled, it instead offers a retry that runs a new task with
 * the same request. stopAllHttpTask cancels every registered task.
 */
package com.valrovan.sdk.oknet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valrovan.official.common.BaseAsyncTask;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.util.GsonUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.official.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 异步HttpTask
 */
public class OkHttpAsyncTask<Result extends BaseResponse> extends BaseAsyncTask<BaseRequest, Void, Result> {

    private static final String TAG = "OkHttpAsyncTask";

    /**
     * Default error code -99; doInBackground or onCancelled overwrites it whenever a more specific
     * cause is known.
     */
    private ValroVanFusionException mValroVanException = new ValroVanFusionException(-99, Constant.Message.HTTP_UNKNOW_ERROR);

    /**
     * Class used for the second, full parse of the body; the parse result is cast unchecked to
     * Result.
     */
    private Class<?> rspClazz;

    /**
     * 是否展示网络异常弹窗
     */
    private boolean isShowNetworkError = true;

    /**
     * 是否是网络异常
     */
    private boolean isNetWorkError = false;

    private IResponse<Result> mResponseListener;

    /**
     * 任务堆栈
     */
    public static Set<OkHttpAsyncTask<?>> httpTasks = new HashSet<OkHttpAsyncTask<?>>();

    /**
     * Kept so that the retry dialog can resend the same request object, including its original
     * time field.
     */
    private BaseRequest mRequest;

    public static int retryTimesLimit = 2;

    /**
     * This constructor leaves the network-error dialog at its default, enabled.
     */
    public OkHttpAsyncTask(IResponse<Result> responseListener, Class clazz, Context context) {
        super(context);
        rspClazz = clazz;
        this.mResponseListener = responseListener;
    }

    public OkHttpAsyncTask(IResponse<Result> responseListener, Class clazz, Context context, boolean isShowRetryDialog) {
        super(context);
        isShowNetworkError = isShowRetryDialog;
        rspClazz = clazz;
        this.mResponseListener = responseListener;
    }

    protected String doHttpPost(BaseRequest requestBean) throws HttpAccessException, ParseJsonException {
        // Trims everything after the last "}", so a trailing newline after the JSON is dropped. A
        // body with no "}" becomes an empty string, because -1 + 1 gives substring(0, 0). A null
        // body throws here and is reported as ParseJsonException -101.
        String body = OkHttpUtil.getInstance(mContext).doPost(requestBean);

        try {
            body = body.substring(0, body.lastIndexOf("}") + 1);
        } catch (Exception e) {
            throw new ParseJsonException(-101, Constant.Message.HTTP_JSON_ERROR, requestBean.getApiUrl() + ", " + body, e);
        }
        LogUtil.Network.i("OkHttpAsyncTask-response", body);
        return body;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Unregisters the task and records error -102 for cancellation in place of whatever error
        // was set before.
        httpTasks.remove(this);
        //主动取消的回调
        this.mValroVanException = new HttpAccessException(-102, Constant.Message.HTTP_CANCEL);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Registered before the request starts, so stopAllHttpTask can reach it while it runs.
        httpTasks.add(this);
        if (mResponseListener != null){
            mResponseListener.onStart();
        }
    }

    @Override
    protected Result doInBackground(BaseRequest... params) {
        super.doInBackground(params);

        Result result = null;
        // Only the first request argument is used; any others are ignored.
        BaseRequest requestBean = params[0];

        mRequest = requestBean;

        try {
            String rsp = doHttpPost(requestBean);

            //判断返回值是否合法
            BaseResponse baseResponse = GsonUtil.getInstance().parse(BaseResponse.class, rsp);
            // Success needs both ret == 0 and a non-blank msg. If ret is 0 but msg is blank, the
            // last branch reports parse error -99.
            if (baseResponse.ret == 0 && !StringUtils.isBlank(baseResponse.msg)) {
                // If the task was cancelled while the response was being parsed, the result is
                // dropped, so onComplete is never called.
                result = (Result) GsonUtil.getInstance().parse(this.rspClazz, rsp);

                isNetWorkError = false;//只要返回了结果,就不展示失败弹窗
                if (isCancelled()) {
                    result = null;
                }
            } else if (!StringUtils.isBlank(baseResponse.msg)) {
                // The server's own ret and msg become the error code and message passed to
                // onError.
                mValroVanException = new HttpAccessException(baseResponse.ret, baseResponse.msg);
                isNetWorkError = false;//只要返回了结果,就不展示失败弹窗
            } else {
                mValroVanException = new ParseJsonException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
                isNetWorkError = false;//只要返回了结果,就不展示失败弹窗
            }
        } catch (HttpAccessException httpException) {
            // Only a transport failure from doPost sets isNetWorkError, which is the sole path to
            // the retry dialog.
            httpException.printStackTrace();
            mValroVanException = httpException;
            isNetWorkError = true;
        } catch (ParseJsonException parseException) {
            mValroVanException = parseException;
            isNetWorkError = false;//只要返回了结果,但是解析失败,也是服务端问题,所以也不展示重试弹窗
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception, such as a null from parsing, is wrapped with code -99 and the
            // API path.
            mValroVanException = new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR, requestBean.getApiUrl(), e);
            isNetWorkError = false;//未知异常,也不展示重试弹窗
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        httpTasks.remove(this);

        // A null result reaches onError directly unless this was a transport failure and the
        // dialog is enabled.
        if (result != null) {
            if (mResponseListener != null) {
                mResponseListener.onComplete(result);
            }
        } else if (result == null && isShowNetworkError && isNetWorkError) {
            new AlertDialog.Builder(mContext)
                    .setTitle(Constant.Message.HTTP_TIPS_TITLE)
                    .setMessage(Constant.Message.HTTP_TIPS_MESSAGE)
                    .setPositiveButton(Constant.Message.HTTP_TIPS_RETRY, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //开启新的任务进行重试
                            new OkHttpAsyncTask<Result>(mResponseListener, rspClazz, mContext, isShowNetworkError).execute(mRequest);
                        }
                    })
                    .setNegativeButton(Constant.Message.HTTP_TIPS_CANCEL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the retry hands the recorded transport exception to
                            // onError.
                            if (mResponseListener != null) {
                                mResponseListener.onError(mValroVanException);
                            }
                        }
                    })
                    .show();
        } else if (mResponseListener != null) {
            mResponseListener.onError(mValroVanException);
        }
    }

    public static void stopAllHttpTask() {
        for (OkHttpAsyncTask<?> task : httpTasks) {
            // cancel(false) does not interrupt work already running. The set is cleared here
            // whatever each task's onCancelled later removes.
            task.cancel(false);
        }
        httpTasks.clear();
    }
}
