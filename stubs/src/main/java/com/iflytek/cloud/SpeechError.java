/* Stand-in for the iFlytek speech SDK (outside cloud service, not reachable here): an error with its code. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return getMessage() + "(错误码:" + code + ")";
    }
}
