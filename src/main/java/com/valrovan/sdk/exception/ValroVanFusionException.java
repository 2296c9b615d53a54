/*
 * Base checked exception of the SDK that carries an integer error code next to the message.
 * Constructors that receive a cause turn its stack trace into text, log it, and, once SDK
 * initialization succeeded and full logging is enabled, pass it to CollectInfoManager with the
 * current time in milliseconds and the network type. The two-argument constructor only stores code
 * and message and neither logs nor collects anything.
 */
package com.valrovan.sdk.exception;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.logic.CollectInfoManager;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ValroVanFusionException extends Exception {

    private static final long serialVersionUID = 7464984620424861154L;
    private final static String TAG = "ValroVanFusionException";
    protected int mErrorCode;
    /**
     * Empty unless a cause was given; then it holds that cause's printed stack trace.
     */
    protected String mStackTraceMsg = "";

    public ValroVanFusionException(int errorCode, String errorMsg) {
        super(errorMsg);
        mErrorCode = errorCode;
    }

    /**
     * Logs at error level, and records the bug only when initialization succeeded and isAllLog()
     * is true; isInitSucc() is checked first, so initResult is read only after a successful init.
     */
    public ValroVanFusionException(int errorCode, String errorMsg, Throwable throwable) {
        super(errorMsg);
        mErrorCode = errorCode;
        mStackTraceMsg = this.getStackTraceMsg(throwable);
        String msg = "errorCode:" + errorCode + ", " + errorMsg + ", " + mStackTraceMsg;
        LogUtil.Info.e(TAG, msg);
        if (FusionSdkContext.isInitSucc() && FusionSdkContext.initResult.isAllLog()) {
            CollectInfoManager.getInstance().saveBugInfo(
                    FusionSdkContext.initContext,
                    msg,
                    String.valueOf(System.currentTimeMillis()),
                    String.valueOf(AndroidUtil.getNetWorkType(FusionSdkContext.initContext))
            );
        }
    }

    /**
     * Same as the cause constructor, but the url goes into the message and logging is at info
     * level.
     */
    public ValroVanFusionException(int errorCode, String errorMsg, String url, Throwable throwable) {
        super(errorMsg);
        mErrorCode = errorCode;
        mStackTraceMsg = this.getStackTraceMsg(throwable);
        String msg = "errorCode:" + errorCode + ", " + errorMsg + ", " + url + ", " + mStackTraceMsg;
        LogUtil.Info.i(TAG, msg);

        // Code -103 is collected only for URLs containing one of the four listed paths; any other
        // code is collected whenever logging is enabled, for example -101 on any URL.
        if (FusionSdkContext.isInitSucc() && FusionSdkContext.initResult.isAllLog() && (errorCode != -103 ||
                (url.contains("/sdk/app/initialize") || url.contains("/sdk/user/login")
                        || url.contains("/sdk/pay/request") || url.contains("/sdk/ysdk/notify")))) {
            CollectInfoManager.getInstance().saveBugInfo(
                    FusionSdkContext.initContext,
                    msg,
                    String.valueOf(System.currentTimeMillis()),
                    String.valueOf(AndroidUtil.getNetWorkType(FusionSdkContext.initContext))
            );
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getStackTraceMsg() {
        return mStackTraceMsg;
    }

    /**
     * Prints the cause's full trace, including any nested causes, into a StringWriter and returns
     * the text.
     */
    public String getStackTraceMsg(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }

    public String toString() {
        return "errorCode:" + mErrorCode + "\nerrorMessage:" + this.getMessage();
    }

}
