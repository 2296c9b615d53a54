package com.valrovan.sdk.open;

import android.app.Application;

import com.unity3d.player.UnityConsole;
import com.unity3d.player.UnityPlayer;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.logic.AppUpdateManager;
import com.valrovan.sdk.vo.PayResult;
import com.valrovan.standin.sdk.SdkServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * Example of the fusion SDK's calls that the game doesn't make (README: ./start.sh com.valrovan.sdk.open.FusionExample):
 * it starts the app as the Unity console does, against the SDK server stand-in, makes each call with its own values
 * and prints each result; the screens they open are worked through the console's commands, printed as in a session.
 */
public class FusionExample extends UnityConsole {

    /**
     * One listener serves all three checks, so the printed lines show how the answer changes
     * before login, after a guest login and after binding.
     */
    private final CallbackHandler.OnVerifiMobileListener verified = new CallbackHandler.OnVerifiMobileListener() {
        public void onSuccess() { System.out.println("valroVanVerifiMobile -> onSuccess"); }
        public void onFailure(int errorCode, String errorMsg) { System.out.println("valroVanVerifiMobile -> onFailure " + errorCode + " " + errorMsg); }
    };

    @Test
    @Override
    public void run() throws Exception {
        // init turns the update checks on; the server has nothing to update until update_type is set below
        SdkServer.SETTINGS.setProperty("sdk_is_update", "1");
        start();
        // Gives init's request to the server time to finish before the SDK is called.
        enter("wait 3000");
        ValroVanSdk sdk = ValroVanSdk.getInstance(UnityPlayer.currentActivity);
        System.out.println("getChannelLabel -> " + sdk.getChannelLabel(UnityPlayer.currentActivity));

        System.out.println("-- before login");
        sdk.valroVanVerifiMobile(UnityPlayer.currentActivity, verified);
        enter("lnLogin");
        enter("click ln4_index_guest_btn");
        enter("wait 1500");
        // Skipping the bind notice leaves the guest's phone unbound, which is what the second
        // check reports.
        enter("click ln4_bind_notice_skip_btn");
        System.out.println("-- after a guest login");
        sdk.valroVanVerifiMobile(UnityPlayer.currentActivity, verified);
        enter("wait 1000");

        sdk.valroVanBindPhone(UnityPlayer.currentActivity);
        enter("wait 500");
        enter("type ln4_bind_phone_edt 13800138000");
        enter("click ln4_bind_code_btn");
        enter("wait 1000");
        // The server keeps each code it sent under a key starting with the phone number and "/".
        // The last match wins, and an empty code is typed if none was sent.
        String code = "";
        for (Map.Entry<String, String> sms : SdkServer.SMS_CODES.entrySet()) {
            code = sms.getKey().startsWith("13800138000/") ? sms.getValue() : code;
        }
        enter("type ln4_bind_code_edt " + code);
        enter("click ln4_bind_submit_btn");
        enter("wait 1500");
        System.out.println("-- after binding");
        sdk.valroVanVerifiMobile(UnityPlayer.currentActivity, verified);
        enter("wait 1000");

        sdk.valroVanCharge(UnityPlayer.currentActivity, "EX-1", "60 gems", 600, "s1", "Hero", "10", true, "ext",
                "first-pay", new CallbackHandler.OnChargeListener() {
                    public void onSuccess(PayResult payResult) { System.out.println("valroVanCharge -> onSuccess " + payResult.getPayIdentify()); }
                    public void onFailure(int errorCode, String errorMsg) { System.out.println("valroVanCharge -> onFailure " + errorCode + " " + errorMsg); }
                });
        enter("wait 1500");
        // Shows what the server received for the charge above, keyed by its path.
        System.out.println("order request -> " + SdkServer.FUSION.get("/sdk/pay/request"));
        enter("screen");
        enter("back");
        enter("wait 500");

        // the older update check: a full package on /sdk/check/update, then a diff of the installed apk on /sdk/check/diff
        SdkServer.SETTINGS.setProperty("update_type", "3");
        AppUpdateManager.getInstance().setUpdateCallback(new AppUpdateManager.CheckUpdateCallback() {
            public void checkUpdateSucc(int code) { System.out.println("checkUpdateSucc " + code); }
        });
        AppUpdateManager.getInstance().checkUpdate(UnityPlayer.currentActivity);
        enter("wait 1500");
        enter("screen");
        enter("click lnfusion_notice_ok_btn");
        Application app = RuntimeEnvironment.getApplication();
        // Making the server's old.apk the installed package gives the diff check a base the server
        // knows.
        File installed = new File(app.getCacheDir(), "installed.apk");
        Files.write(installed.toPath(), SdkServer.file("old.apk"));
        app.getApplicationInfo().sourceDir = installed.getPath();
        // Turning the full update off and the diff update on in init's stored answer sends the
        // second checkUpdate down the diff path.
        FusionSdkContext.initResult.setUpdate(false);
        FusionSdkContext.initResult.setDiffUpdate(true);
        System.out.println("-- the installed apk is now the server's old.apk, and init's answer asks for diff updates");
        AppUpdateManager.getInstance().checkUpdate(UnityPlayer.currentActivity);
        enter("wait 1500");
        enter("screen");
        enter("click lnfusion_diffupdate_ok_btn");
        enter("wait 3000");
    }
}
