/* Stand-in for the iFlytek speech SDK (outside cloud service, not reachable here): its init listener. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
