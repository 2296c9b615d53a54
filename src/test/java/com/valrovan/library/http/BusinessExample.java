/*
 * Prints, rather than asserts, each step of a session with BusinessServer: the signed URL for the
 * login path, the login answer, an order made with the login's lnUid and lnToken, and the same
 * order sent with a different token. await turns the asynchronous HttpCallback into a blocking
 * call by polling the answer field and idling the main looper.
 */
package com.valrovan.library.http;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valrovan.library.ValrovanPayInfo;
import com.valrovan.standin.business.BusinessServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example of the library http (README: ./start.sh com.valrovan.library.http.BusinessExample): login verify and
 * order against the stand-in business server, printing each answer HttpCallback gets.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessExample {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A null answer means the callback has not fired yet, so await only works when the answers it
     * waits for are not null.
     */
    String answer;

    final HttpProtocolHelper.HttpCallback callback = new HttpProtocolHelper.HttpCallback() {
        public void onFinish(String result) { answer = result; }
    };

    /**
     * Polls up to 1000 times at 10 ms, about 10 s, then hands back the answer and resets it to
     * null for the next call; it returns null if nothing arrived in time.
     */
    String await() throws InterruptedException {
        for (int i = 0; answer == null && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String a = answer;
        answer = null;
        return a;
    }

    @Test
    public void run() throws Exception {
        BusinessServer.start();
        // Prints the URL that getUrl builds for "sdk/user/login" with the given key.
        System.out.println("signed url: " + RemoteBusinessStore.getInstance().getUrl("http://127.0.0.1:18082/", "sdk/user/login", "USER_KEY_PLACEHOLDER"));
        BusinessController.getInstance().login(app, "{\"uid\":\"c-778\",\"token\":\"t-1\"}", callback);
        String login = await();
        System.out.println("login -> " + login);

        // lnUid and lnToken come from the "data" object of the login answer and sign the order
        // below.
        JSONObject user = new JSONObject(login).getJSONObject("data");
        ValrovanPayInfo info = new ValrovanPayInfo();
        info.setOrderId("cp-1");
        info.setProductName("60 gems");
        info.setMoney("6");
        info.setProductId("gem60");
        info.setServerId("1");
        info.setServerName("S1");
        info.setRoleId("r-9");
        info.setRoleName("Ayla");
        info.setRatio(10);
        BusinessController.getInstance().getLnOrder(app, user.getString("lnUid"), user.getString("lnToken"), info, callback);
        System.out.println("getLnOrder -> " + await());
        // The same order sent with a token that is not the login's own, to print how the server
        // answers it.
        BusinessController.getInstance().getLnOrder(app, user.getString("lnUid"), "stale-token", info, callback);
        System.out.println("getLnOrder with another token -> " + await());
    }
}
