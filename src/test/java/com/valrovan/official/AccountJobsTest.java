/*
 * Walks the official SDK's account screens from init to a login callback, using OfficialTestBase's
 * helpers. open waits for a screen, type, click and view act on the current screen by resource
 * name, and event waits for a callback with a given prefix. A success event reads
 * "success,account,uid,token...", where index 1 is the account, index 2 the uid and index 3 the
 * token, as the tests below split it. Names and phone numbers are random, so accounts stored in
 * SdkServer by other tests do not clash.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.valrovan.official.activity.AccountRegistActivity;
import com.valrovan.official.activity.AutoLoginActivity;
import com.valrovan.official.activity.ForgetPasswordActivity;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.activity.MobileRegistActivity;
import com.valrovan.standin.sdk.SdkServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** The account screens reached through ApiAgent.valroVanInit and valroVanLogin. */
public class AccountJobsTest extends OfficialTestBase {

    /**
     * Gives "u" plus 10 hex characters, 11 letters or digits in all. That fits the 6-20 length
     * rule the registration screen applies.
     */
    static String newName() {
        return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** registers name/psw through the account registration screen, ending logged in */
    void registerAccount(String name, String psw) {
        initAndLogin();
        open(IndexActivity.class);
        click("ln4_index_quick_reg_btn");
        open(AccountRegistActivity.class);
        type("ln4_account_regist_accout_edt", name);
        type("ln4_account_regist_psw_edt", psw);
        ((android.widget.CheckBox) view("ln4_account_regist_protocal_chk")).setChecked(true);
        click("ln4_account_regist_submit_btn");
    }

    @Test
    public void indexLeadsToLoginAndBackQuits() {
        initAndLogin();
        open(IndexActivity.class);
        click("ln4_index_account_btn");
        open(LoginActivity.class);
        // The login screen's back button returns to IndexActivity. Backing out there asks for
        // confirmation, and confirming cancels login with code -102.
        click("ln4_login_back_ibtn");
        open(IndexActivity.class).onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("failure,-102,登录已取消", event("failure"));
    }

    @Test
    public void accountRegistrationLogsIn() {
        String name = newName();
        registerAccount(name, "secret1");
        assertTrue(event("success").startsWith("success," + name + ","));
    }

    @Test
    public void loginByPasswordThenSavedTokenAfterLogout() {
        String name = newName();
        registerAccount(name, "secret1");
        event("success");
        agent.valroVanLogout(game);
        assertEquals("logout", event("logout"));
        // the next login opens the account login screen with the saved account and its token
        agent.valroVanLogin(game);
        LoginActivity login = open(LoginActivity.class);
        assertEquals(name, ((TextView) view("ln4_login_accout_edt")).getText().toString());
        // With a saved token the password checkbox is hidden. Submitting logs in by that token,
        // which SdkServer.TOKENS holds.
        assertFalse(view("ln4_login_psw_chk").isShown());
        click("ln4_login_submit_btn");
        String token = event("success").split(",")[3];
        assertTrue(SdkServer.TOKENS.containsKey(token));
        assertTrue(login.isFinishing());
        // typing a password (the field's focus leaves token mode) logs in by name and password
        agent.valroVanLogout(game);
        agent.valroVanLogin(game);
        open(LoginActivity.class);
        view("ln4_login_psw_edt").requestFocus();
        // Focusing the password field makes the checkbox visible again.
        assertTrue(view("ln4_login_psw_chk").getVisibility() == View.VISIBLE);
        type("ln4_login_psw_edt", "secret1");
        click("ln4_login_submit_btn");
        assertTrue(event("success").startsWith("success," + name + ","));
    }

    @Test
    public void mobileRegistrationWithSmsCode() {
        // 10000000 plus a value below 89999999 always has 8 digits, so the number has 11 digits in
        // all.
        String phone = "139" + (10000000 + new java.util.Random().nextInt(89999999));
        initAndLogin();
        open(IndexActivity.class);
        click("ln4_index_quick_reg_btn");
        open(AccountRegistActivity.class);
        click("ln4_account_regist_mobile_regist_txt");
        open(MobileRegistActivity.class);
        type("ln4_mobile_regist_accout_edt", phone);
        click("ln4_mobile_regist_code_btn");
        // Asking for a code disables the button and starts its countdown at "60s".
        until(() -> !view("ln4_mobile_regist_code_btn").isEnabled());
        assertEquals("60s", ((TextView) view("ln4_mobile_regist_code_btn")).getText().toString().trim());
        // The registration code is stored under the phone with "/2", and the reset code in the
        // forgot-password test under "/3".
        type("ln4_mobile_regist_code_edt", SdkServer.SMS_CODES.get(phone + "/2"));
        type("ln4_mobile_regist_psw_edt", "secret2");
        ((android.widget.CheckBox) view("ln4_mobile_regist_protocal_chk")).setChecked(true);
        click("ln4_mobile_regist_submit_btn");
        assertTrue(event("success").startsWith("success," + phone + ","));
    }

    @Test
    public void guestLoginFromIndex() {
        initAndLogin();
        open(IndexActivity.class);
        click("ln4_index_guest_btn");
        String account = event("success").split(",")[1];
        // The account named in the success event is marked as a guest in SdkServer.ACCOUNTS.
        assertTrue(SdkServer.ACCOUNTS.get(account).guest);
    }

    @Test
    public void autoLoginCountsDownAndSwitchStopsIt() {
        String name = newName();
        registerAccount(name, "secret1");
        event("success");
        // Clearing events means the checks below see only callbacks from this second login.
        events.clear();
        agent.valroVanLogin(game);
        open(AutoLoginActivity.class);
        assertEquals(name, ((TextView) view("ln4_auto_login_account_txt")).getText().toString());
        // Without any tap, the countdown ends in a login within 3.5 s.
        waitFor(3500);
        assertTrue(event("success").startsWith("success," + name + ","));
        // switch account: the login screen opens and the countdown no longer logs in
        events.clear();
        agent.valroVanLogin(game);
        open(AutoLoginActivity.class);
        // Tapping the account area switches to LoginActivity. A wait longer than the earlier
        // countdown then shows that no callback arrives.
        click("ln4_auto_login_submit_layout");
        open(LoginActivity.class);
        waitFor(4000);
        assertTrue(events.isEmpty());
    }

    @Test
    public void forgotPasswordBySmsThenLogin() {
        String phone = "137" + (10000000 + new java.util.Random().nextInt(89999999));
        // The account is placed straight in SdkServer with a mobile number, so the reset by SMS
        // finds it. Its uid 77 shows up in the success event.
        SdkServer.Account a = new SdkServer.Account();
        a.uname = phone;
        a.mobile = phone;
        a.upass = "old-pass";
        a.uid = "77";
        SdkServer.ACCOUNTS.put(phone, a);
        initAndLogin();
        open(IndexActivity.class);
        click("ln4_index_account_btn");
        LoginActivity login = open(LoginActivity.class);
        click("ln4_login_forget_psw_txt");
        open(ForgetPasswordActivity.class);
        type("ln4_forget_password_accout_edt", phone);
        click("ln4_forget_password_code_btn");
        until(() -> SdkServer.SMS_CODES.containsKey(phone + "/3"));
        type("ln4_forget_password_code_edt", SdkServer.SMS_CODES.get(phone + "/3"));
        type("ln4_forget_password_psw_edt", "new-pass");
        click("ln4_forget_password_submit_btn");
        // After a successful reset the forgot-password screen finishes. front is then set back to
        // the login screen, because type and click act on front.
        until(() -> front.isFinishing());
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
        front = login;
        type("ln4_login_accout_edt", phone);
        type("ln4_login_psw_edt", "new-pass");
        click("ln4_login_submit_btn");
        // Only the prefix up to the uid is compared, because the token that follows differs on
        // each run.
        assertEquals("success," + phone + ",77", event("success").substring(0, ("success," + phone + ",77").length()));
    }
}
