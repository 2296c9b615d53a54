/* Stand-in for the iFlytek speech SDK (outside cloud service, not reachable here): one recognition result. */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
