/*
 * Runs BusinessController login and order calls against the local BusinessServer, which is started
 * before each test. The answers arrive through an HttpCallback that stores the result and sets a
 * flag, and await polls that flag while idling the main looper. The tests change the manifest
 * meta-data bundle in place to change the game id and server URL, and then put the old values
 * back.
 */
package com.valrovan.library.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.valrovan.library.ValrovanPayInfo;
import com.valrovan.standin.business.BusinessServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login verify and order through BusinessController against the stand-in business server. */
@RunWith(RobolectricTestRunner.class)
public class BusinessControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the package manager's live meta-data bundle, so a change here is seen by code that
     * reads the manifest values later in the same test.
     */
    private final Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    /**
     * A one-element array, filled by onFinish together with done, carries the last answer out of
     * the anonymous callback.
     */
    private final String[] answer = new String[1];
    private boolean done;
    private final HttpProtocolHelper.HttpCallback callback = new HttpProtocolHelper.HttpCallback() {
        public void onFinish(String result) {
            answer[0] = result;
            done = true;
        }
    };

    @Before
    public void start() throws Exception {
        BusinessServer.start();
    }

    /**
     * Waits up to 1000 rounds of 10 ms, about 10 s, idling the main looper each round so a
     * callback posted there is run. It then clears done for the next call and turns the answer
     * into JSON, giving null when the call returned null.
     */
    private JSONObject await() throws Exception {
        for (int i = 0; !done && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        done = false;
        return answer[0] == null ? null : new JSONObject(answer[0]);
    }

    @Test
    public void loginThenOrder() throws Exception {
        BusinessController.getInstance().login(app, "{\"uid\":\"c-1\"}", callback);
        JSONObject user = await().getJSONObject("data");
        ValrovanPayInfo info = new ValrovanPayInfo();
        info.setOrderId("cp-1");
        info.setMoney("6");
        info.setRatio(10);
        // the getters left null are signed as "" and must be sent as ""
        BusinessController.getInstance().getLnOrder(app, user.getString("lnUid"), user.getString("lnToken"), info, callback);
        // The errcode is checked first, and the assert message shows the whole answer if the order
        // was refused.
        JSONObject order = await();
        assertEquals(order.toString(), 0, order.getInt("errcode"));
        assertEquals("cp-1", order.getJSONObject("data").getString("cpOrderId"));

        // A second login with the same uid must give back the same lnUid.
        BusinessController.getInstance().login(app, "{\"uid\":\"c-1\"}", callback);
        assertEquals(user.getString("lnUid"), await().getJSONObject("data").getString("lnUid"));
        // Ordering the same cpOrderId a second time is answered with errcode 1003.
        BusinessController.getInstance().getLnOrder(app, user.getString("lnUid"), user.getString("lnToken"), info, callback);
        assertEquals(1003, await().getInt("errcode"));
    }

    @Test
    public void badSignatureRefusedAndNoServerGivesNull() throws Exception {
        Object gameId = meta.get("LN_GAMEID");
        // With LN_GAMEID removed, the signed value and the sent value differ, so the server
        // answers 1001.
        meta.remove("LN_GAMEID");
        // signed as gameId=null but sent empty
        BusinessController.getInstance().login(app, "{\"uid\":\"c-2\"}", callback);
        assertEquals(1001, await().getInt("errcode"));
        meta.putString("LN_GAMEID", String.valueOf(gameId));

        String url = meta.getString("LN_SERVER_URL");
        // Nothing listens on port 1, so the connection fails and the callback gets null, which
        // await returns as null.
        meta.putString("LN_SERVER_URL", "http://127.0.0.1:1/");
        BusinessController.getInstance().login(app, "{\"uid\":\"c-2\"}", callback);
        assertNull(await());
        meta.putString("LN_SERVER_URL", url);
    }
}
