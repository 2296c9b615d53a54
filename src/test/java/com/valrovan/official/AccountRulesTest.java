/*
 * Checks the refusals on the registration, mobile registration and login screens, and where saved
 * users are kept. submitRegistration fills the form and returns the latest toast. It stops waiting
 * once either a toast or a callback other than "init" appears. saveTwoAndCheckList logs in two
 * guests and works the saved-account list. The two storage tests run it once with a usable
 * database directory and once with a plain file blocking that directory, and then check whether
 * users land in the database or in SharedPreferences.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovan.official.activity.AccountRegistActivity;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.activity.MobileRegistActivity;
import com.valrovan.standin.sdk.SdkServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The checks and refusals the account screens rest on, and the saved users. */
public class AccountRulesTest extends OfficialTestBase {

    void toAccountRegist() {
        initAndLogin();
        open(IndexActivity.class);
        click("ln4_index_quick_reg_btn");
        open(AccountRegistActivity.class);
    }

    String submitRegistration(String name, String psw, boolean agree) {
        type("ln4_account_regist_accout_edt", name);
        type("ln4_account_regist_psw_edt", psw);
        ((CheckBox) view("ln4_account_regist_protocal_chk")).setChecked(agree);
        // Resetting the toast first means the wait below only accepts a toast from this submit. A
        // success callback ends the wait too, and then the latest toast may be null.
        ShadowToast.reset();
        click("ln4_account_regist_submit_btn");
        until(() -> ShadowToast.getLatestToast() != null || !events.isEmpty() && !events.get(events.size() - 1).equals("init"));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registrationChecksFormatsAgreementAndUsedName() {
        toAccountRegist();
        // The refusals tested here: "ab1" is too short, "abc_def" holds an underscore, "12345" has
        // only 5 characters, the next password holds Chinese characters, and the last call leaves
        // the agreement unchecked.
        assertEquals("账号须为6-20位字母或数字", submitRegistration("ab1", "secret1", true));
        assertEquals("账号须为6-20位字母或数字", submitRegistration("abc_def", "secret1", true));
        assertEquals("密码须为6-32位", submitRegistration("abcdef1", "12345", true));
        assertEquals("密码不能包含中文", submitRegistration("abcdef1", "密码secret", true));
        assertEquals("请先同意用户协议", submitRegistration("abcdef1", "secret1", false));
        String name = AccountJobsTest.newName();
        // The name is put into SdkServer.ACCOUNTS first, so the server refuses the registration as
        // already used.
        SdkServer.Account used = new SdkServer.Account();
        used.uname = name;
        used.upass = "x";
        SdkServer.ACCOUNTS.put(name, used);
        assertEquals("该账号已被注册", submitRegistration(name, "secret1", true));
        assertTrue(events.stream().noneMatch(e -> e.startsWith("success")));
    }

    @Test
    public void mobileRegistrationRefusesShortAndWrongCode() {
        toAccountRegist();
        click("ln4_account_regist_mobile_regist_txt");
        open(MobileRegistActivity.class);
        String phone = "136" + (10000000 + new java.util.Random().nextInt(89999999));
        type("ln4_mobile_regist_accout_edt", phone);
        click("ln4_mobile_regist_code_btn");
        until(() -> SdkServer.SMS_CODES.containsKey(phone + "/2"));
        String sent = SdkServer.SMS_CODES.get(phone + "/2");
        type("ln4_mobile_regist_psw_edt", "secret2");
        ((CheckBox) view("ln4_mobile_regist_protocal_chk")).setChecked(true);
        // Dropping the first character leaves five digits, which the screen refuses before
        // anything is sent.
        type("ln4_mobile_regist_code_edt", sent.substring(1));
        click("ln4_mobile_regist_submit_btn");
        assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that is sure to differ from the one sent. The server then rejects
        // it and creates no account.
        type("ln4_mobile_regist_code_edt", sent.equals("000000") ? "000001" : "000000");
        click("ln4_mobile_regist_submit_btn");
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SdkServer.ACCOUNTS.containsKey(phone));
    }

    @Test
    public void wrongPasswordIsRefused() {
        String name = AccountJobsTest.newName();
        SdkServer.Account a = new SdkServer.Account();
        a.uname = name;
        a.upass = "right-pass";
        SdkServer.ACCOUNTS.put(name, a);
        initAndLogin();
        open(IndexActivity.class);
        click("ln4_index_account_btn");
        LoginActivity login = open(LoginActivity.class);
        type("ln4_login_accout_edt", name);
        type("ln4_login_psw_edt", "wrong-pass");
        click("ln4_login_submit_btn");
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The login screen stays open after the refusal.
        assertFalse(login.isFinishing());
        assertTrue(events.stream().noneMatch(e -> e.startsWith("success")));
    }

    /** two guests log in, then the login screen lists both, newest first; one is removed, the other picked */
    void saveTwoAndCheckList() {
        // External storage is mounted, so the database test also shows that no copy is made under
        // gamesdk on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        initAndLogin();
        String[] names = new String[2];
        // The first guest comes from IndexActivity. After logout, a later login opens
        // LoginActivity, so the second guest uses that screen's guest link.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                open(IndexActivity.class);
                click("ln4_index_guest_btn");
            } else {
                agent.valroVanLogout(game);
                agent.valroVanLogin(game);
                open(LoginActivity.class);
                click("ln4_login_guest_txt");
            }
            names[i] = event("success").split(",")[1];
            // Each guest login also brings up BindNoticeActivity, which is opened here before the
            // next step.
            open(com.valrovan.official.activity.BindNoticeActivity.class);
        }
        agent.valroVanLogout(game);
        agent.valroVanLogin(game);
        open(LoginActivity.class);
        // The most recent account, the second guest, is filled in first.
        assertEquals(names[1], ((TextView) view("ln4_login_accout_edt")).getText().toString());
        // The checkbox opens a popup list of saved accounts, with the newest at position 0.
        click("ln4_login_account_chk");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(front.getResources().getIdentifier("ln4_login_record_list", "id", front.getPackageName()));
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        // Removing the newest account leaves only the first guest, which is then picked, filled in
        // and used to log in.
        newest.findViewById(front.getResources().getIdentifier("ln4_login_record_remove_ibtn", "id", front.getPackageName())).performClick();
        assertEquals(1, list.getAdapter().getCount());
        View other = list.getAdapter().getView(0, null, list);
        other.findViewById(front.getResources().getIdentifier("ln4_login_record_txt", "id", front.getPackageName())).performClick();
        assertEquals(names[0], ((TextView) view("ln4_login_accout_edt")).getText().toString());
        click("ln4_login_submit_btn");
        assertTrue(event("success").startsWith("success," + names[0] + ","));
    }

    @Test
    public void savedUsersInDatabase() {
        saveTwoAndCheckList();
        // Users are saved in the app's database, and neither in external storage nor under "users"
        // in preferences.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("gamesdk.db").isFile());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "gamesdk/gamesdk.db").exists());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("gamesdk", 0).contains("users"));
    }

    @Test
    public void savedUsersInPreferencesWhenStorageFails() throws Exception {
        // A plain file is put where the databases directory should be. The database then cannot be
        // created, and users fall back to the "users" preference.
        File blocker = RuntimeEnvironment.getApplication().getDatabasePath("gamesdk.db").getParentFile();
        blocker.delete();
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        saveTwoAndCheckList();
        assertTrue(blocker.isFile());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("gamesdk", 0).contains("users"));
    }
}
