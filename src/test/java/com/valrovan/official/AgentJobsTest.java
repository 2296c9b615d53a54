/*
 * Drives ApiAgent's init and login paths from a game activity and checks the events the base
 * class's listener records. Each test puts its settings on SdkServer before initAndLogin, so
 * init's answer carries them, then steps through the screens login starts: the login notice,
 * paused login, the agreement page reached from registration, a refused init retried at login,
 * silent auto-login with its float view, role data and exit.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.standin.sdk.SdkServer;

import org.junit.Test;

/** ApiAgent: init, login notice and disabled login, re-init at login, role data, exit. */
public class AgentJobsTest extends OfficialTestBase {

    @Test
    public void loginNoticeThenIndex() {
        // The notice is given as HTML, and the content assertion below expects it without its
        // tags, so the screen renders it rather than showing it raw.
        SdkServer.SETTINGS.setProperty("login_notice", "<b>Server maintenance at 3:00</b>");
        initAndLogin();
        open(NoticeDialogActivity.class);
        assertEquals("公告", ((TextView) view("ln_notice_title_txt")).getText().toString());
        assertEquals("Server maintenance at 3:00", ((TextView) view("ln_notice_content_txt")).getText().toString());
        click("ln_notice_ibtn_close");
        open(IndexActivity.class);
    }

    @Test
    public void disabledLoginFailsAfterNotice() {
        // With is_login false the same notice screen gets a different title, and leaving it ends
        // the login instead of moving on to the index screen.
        SdkServer.SETTINGS.setProperty("is_login", "false");
        SdkServer.SETTINGS.setProperty("login_notice", "Closed for testing");
        initAndLogin();
        open(NoticeDialogActivity.class);
        assertEquals("暂停登录", ((TextView) view("ln_notice_title_txt")).getText().toString());
        // Going back from the notice is what reports the -102 failure to the user listener.
        front.onBackPressed();
        assertEquals("failure,-102,登录暂未开放", event("failure"));
    }

    @Test
    public void agreementPageFromRegistration() {
        initAndLogin();
        open(IndexActivity.class);
        click("ln4_index_quick_reg_btn");
        open(com.valrovan.official.activity.AccountRegistActivity.class);
        // The protocol link opens the notice screen in web mode, and its web view loads the
        // agreement path under SdkServer.URL.
        click("ln4_account_regist_protocal_txt");
        open(NoticeDialogActivity.class);
        assertEquals("用户协议", ((TextView) view("ln_notice_title_txt")).getText().toString());
        assertEquals(SdkServer.URL + "/page/agreement",
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) view("ln_notice_content_web")).getLastLoadedUrl());
    }

    @Test
    public void loginWithoutInitFailsThenReInits() {
        agent.valroVanLogin(game);
        assertEquals("failure,-104,请先调用初始化", event("failure"));
        // a refused init: the login re-inits, fails again, then succeeds once the app id is there
        events.clear();
        com.valrovan.official.vo.AppInfo info = appInfo();
        // An empty app id makes init fail with 1009 before any login is tried.
        info.setAppId("");
        agent.valroVanInit(game, info, new CallbackHelper.OnInitListener() {
            public void onSuccess() {
            }

            public void onFailure(int code, String msg) {
                events.add("init failure," + code + "," + msg);
            }
        });
        assertEquals("init failure,1009,appid不能为空", event("init failure"));
        events.clear();
        agent.valroVanLogin(game);
        assertEquals("failure,-104,初始化失败，无法登录", event("failure"));
        // The object is changed in place, and the next login re-inits with it and reaches the
        // index screen, so login keeps the AppInfo handed to init.
        info.setAppId("1001");
        agent.valroVanLogin(game);
        open(IndexActivity.class);
        assertTrue(ValroVanContext.isInitSucc());
    }

    @Test
    public void silentAutoLoginWithNoSecondsShowsFloatUntilLogout() {
        initAndLogin();
        open(IndexActivity.class);
        click("ln4_index_guest_btn");
        String guest = event("success").split(",")[1];
        // login_sec is changed after the first login but before the next init reads it, so the
        // second login skips the screens and reports the account just created.
        SdkServer.SETTINGS.setProperty("login_sec", "0");
        events.clear();
        initAndLogin();
        assertEquals(guest, event("success").split(",")[1]);
        android.view.ViewGroup content = game.findViewById(android.R.id.content);
        // The one child added to the game's content view is the float view, which logout takes
        // away.
        assertEquals(1, content.getChildCount());
        agent.valroVanLogout(game);
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void roleDataReachesServerAndExitCallsBack() {
        initAndLogin();
        GameRoleBean role = new GameRoleBean();
        // nanoTime keeps this role id apart from rows that earlier tests left in SdkServer.ROLES.
        role.setRoleid("r-" + System.nanoTime());
        role.setRolename("Hero");
        role.setLevel("12");
        role.setServer_id("s1");
        role.setType(GameRoleBean.TYPE_ENTER_SERVER);
        agent.setRoleData(game, role);
        until(() -> SdkServer.ROLES.stream().anyMatch(r -> role.getRoleid().equals(r.get("roleid"))
                && "Hero".equals(r.get("rolename")) && "3".equals(r.get("type"))));
        agent.ValroVanExit(game, () -> events.add("exit"));
        // The exit callback is checked straight after the call with no wait, so it must run
        // synchronously.
        assertEquals("exit", events.get(events.size() - 1));
    }
}
