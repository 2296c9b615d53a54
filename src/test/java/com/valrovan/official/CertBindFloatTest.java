/*
 * Covers the real-name page, the new account's notice, phone binding and the float menu. cert_type
 * and is_force_cert are set on SdkServer before init, which decides whether a guest login or a
 * charge first opens CertWebviewActivity. certify submits that page's form by fetching the submit
 * URL and running the JS call the reply contains. Notice timing comes from bind_sec and is driven
 * with waitFor.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrovan.official.activity.BindActivity;
import com.valrovan.official.activity.BindNoticeActivity;
import com.valrovan.official.activity.BindNoticeDialog;
import com.valrovan.official.activity.CertWebviewActivity;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.PyActivity;
import com.valrovan.standin.sdk.SdkServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The real-name page at login and at pay, forced or not; the new account's notice and bind phone; the float menu. */
public class CertBindFloatTest extends OfficialTestBase {

    /** submits the real-name form of the page in front */
    private void certify(String idno) throws Exception {
        // Turns the loaded page URL into its submit URL and appends the form fields. For example
        // ".../page/cert?t=1" becomes ".../page/cert/submit?t=1&name=Li&idno=123".
        runPage(loadedUrl().replace("/page/cert?", "/page/cert/submit?") + "&name=Li&idno=" + idno);
    }

    /**
     * Opens the cert page instead of the account notice, because the cert settings are in place
     * before initAndLogin.
     */
    private CertWebviewActivity guestWithCert(String type, String force) {
        SdkServer.SETTINGS.setProperty("cert_type", type);
        SdkServer.SETTINGS.setProperty("is_force_cert", force);
        initAndLogin();
        open(IndexActivity.class);
        click("ln4_index_guest_btn");
        return open(CertWebviewActivity.class);
    }

    @Test
    public void certAtLoginThenLoggedInWithNotice() throws Exception {
        CertWebviewActivity cert = guestWithCert("1", "0");
        // No success event may exist yet, because login is held back until the cert page is done.
        assertTrue(events.stream().noneMatch(e -> e.startsWith("success")));
        certify("11010519491231002X");
        assertTrue(cert.isFinishing());
        String account = event("success").split(",")[1];
        open(BindNoticeActivity.class);
        assertTrue(SdkServer.ACCOUNTS.get(account).certified);
    }

    @Test
    public void forcedCertClosedFailsLoginWithoutNotice() throws Exception {
        CertWebviewActivity cert = guestWithCert("1", "1");
        // The server refuses this id number, so with forced cert the page stays open instead of
        // finishing.
        certify("123");
        assertFalse(cert.isFinishing());
        cert.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("根据国家规定，未完成实名认证将无法进入游戏，确定继续认证吗？", shadowOf(d).getMessage().toString());
        // The positive button keeps the user on the page. Only the negative button on the close
        // prompt below gives up and finishes it.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cert.isFinishing());
        click("ln4_webview_close_ibtn");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(cert.isFinishing());
        assertEquals("failure,-107,未完成实名认证", event("failure"));
        // Giving up fails the login with -107 and starts no further screen, so the account notice
        // is never shown.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void certAtPayThenPayScreen() throws Exception {
        // With cert_type 2, login goes through without the cert page. The charge opens it, and the
        // pay screen follows once certify succeeds.
        SdkServer.SETTINGS.setProperty("cert_type", "2");
        guestLogin();
        agent.valroVanCharge(game, "cp-" + System.nanoTime(), "gems", 600, "s1", "Hero", "1", true, "", null);
        open(CertWebviewActivity.class);
        certify("11010519491231002X");
        open(PyActivity.class);
    }

    @Test
    public void noticeThenBindPhone() {
        String account = guestLogin();
        assertEquals(account, ((TextView) view("ln4_bind_notice_account_txt")).getText().toString());
        // The notice shows the password SdkServer holds for the new guest account.
        assertEquals(SdkServer.ACCOUNTS.get(account).upass, ((TextView) view("ln4_bind_notice_password_txt")).getText().toString());
        click("ln4_bind_notice_submit_btn");
        BindActivity bind = open(BindActivity.class);
        // Builds an 11-digit number: 10000000 + nanoTime % 89999999 stays in 10000000..99999998.
        // This keeps each run's phone number new on the server.
        String phone = "139" + (10000000 + System.nanoTime() % 89999999);
        type("ln4_bind_phone_edt", phone);
        click("ln4_bind_code_btn");
        // The code button's label ending in "s  " shows its countdown has started, so the code
        // request has been answered.
        until(() -> ((TextView) view("ln4_bind_code_btn")).getText().toString().endsWith("s  "));
        // The code is read from SdkServer.SMS_CODES under the phone number plus "/4".
        type("ln4_bind_code_edt", SdkServer.SMS_CODES.get(phone + "/4"));
        click("ln4_bind_submit_btn");
        until(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, SdkServer.ACCOUNTS.get(account).mobile);
    }

    @Test
    public void noticeTimesOutAndSavesScreenshot() {
        guestLogin();
        // The looper clock is advanced: at 2 s the notice is still up, and by 6 s it has closed by
        // itself and saved the screenshot. This straddles the bind_sec of 5 that the next test
        // puts back.
        waitFor(2000);
        assertFalse(front.isFinishing());
        waitFor(4000);
        assertTrue(front.isFinishing());
        assertEquals("账号密码截图已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeWithoutDelaySavesTheShownScreen() {
        // setUp does not reset bind_sec, so the finally block restores 5 for the tests that
        // follow.
        SdkServer.SETTINGS.setProperty("bind_sec", "0");
        try {
            String account = guestLogin();
            idle();
            assertTrue(front.isFinishing());
            // With no delay, the notice closes on the first idle and writes the account's
            // screenshot under valrovan/save in external storage.
            assertTrue(new File(Environment.getExternalStorageDirectory(), "valrovan/save/" + account + ".png").length() > 0);
        } finally {
            SdkServer.SETTINGS.setProperty("bind_sec", "5");
        }
    }

    @Test
    public void noticeDialogShowsTheNewAccount() {
        String account = guestLogin();
        BindNoticeDialog.showBindNoticeDialog(account, "secret9", "1", "token");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The views are looked up in the dialog itself, because view() searches only the front
        // activity.
        assertEquals(account, ((TextView) d.findViewById(front.getResources().getIdentifier("ln4_bind_notice_account_txt", "id", front.getPackageName()))).getText().toString());
        assertEquals("secret9", ((TextView) d.findViewById(front.getResources().getIdentifier("ln4_bind_notice_password_txt", "id", front.getPackageName()))).getText().toString());
    }

    @Test
    public void floatMenuOverTheGameUntilStopAndLogout() {
        guestLogin();
        ViewGroup content = game.findViewById(android.R.id.content);
        // onResume adds the float button as the content view's only child, and clicking it adds
        // the menu as a second child.
        agent.onResume(game);
        assertEquals(1, content.getChildCount());
        content.getChildAt(0).performClick();
        assertEquals(2, content.getChildCount());
        // The user-centre item opens BindActivity and collapses the menu back to the single
        // button.
        content.findViewWithTag("ln4_float_ucenter").performClick();
        open(BindActivity.class);
        assertEquals(1, content.getChildCount());
        // onStop removes the float view entirely, and logout does the same even while the menu is
        // open.
        agent.onStop(game);
        assertEquals(0, content.getChildCount());
        agent.onResume(game);
        content.getChildAt(0).performClick();
        agent.valroVanLogout(game);
        assertEquals(0, content.getChildCount());
    }
}
