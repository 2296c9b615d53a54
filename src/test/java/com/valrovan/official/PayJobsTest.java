/*
 * Exercises valroVanCharge from the notice or paused-pay check, through the pay screen and its
 * channel list, to the web pay page and the charge listener. payWith opens the pay screen and
 * picks a channel by its label. placed waits until SdkServer holds the order with the given game
 * order id. runPage plays the page's JS call so PyWebViewActivity reports a result. The last two
 * tests build PyWebViewActivity directly with the extras it reads and call its entry points.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.activity.PyActivity;
import com.valrovan.official.activity.PyWebViewActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.valrovan.standin.sdk.SdkServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** ApiAgent.valroVanCharge: notice or disabled pay, the pay screen, a channel, the page, the charge listener. */
public class PayJobsTest extends OfficialTestBase {
    /**
     * Records results as "paid,amount,identify" or "pay failure,code,msg", which event matches by
     * prefix.
     */
    private final CallbackHelper.OnChargeListener charge = new CallbackHelper.OnChargeListener() {
        public void onSuccess(PayResult r) {
            events.add("paid," + r.getAmount() + "," + r.getPayIdentify());
        }

        public void onFailure(int code, String msg) {
            events.add("pay failure," + code + "," + msg);
        }
    };

    private void charge(String order) {
        agent.valroVanCharge(game, order, "60 gems", 600, "s1", "Hero", "12", true, "ext", charge);
    }

    /** the pay screen for order: amount shown, channels listed; picks the channel named name */
    private void payWith(String order, String name) {
        charge(order);
        open(PyActivity.class);
        // The charge amount of 600 is shown as ￥6.0, so the screen divides it by 100.
        assertEquals("￥6.0", ((TextView) view("ln4_py_info_amount_txt")).getText().toString());
        ViewGroup list = (ViewGroup) view("ln4_py_scroll_layout");
        // Channels arrive from the network, so the wait is for all three rows. A label that
        // matches no row clicks nothing.
        until(() -> list.getChildCount() == 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            if (name.equals(((TextView) c.findViewById(front.getResources().getIdentifier("ln4_py_selector_txt", "id", front.getPackageName()))).getText().toString())) {
                c.performClick();
            }
        }
    }

    private SdkServer.Order placed(String order) {
        // Polls SdkServer.ORDERS until the order placed for this game order id appears, then
        // returns the first match.
        until(() -> SdkServer.ORDERS.values().stream().anyMatch(o -> order.equals(o.cpOrderId)));
        return SdkServer.ORDERS.values().stream().filter(o -> order.equals(o.cpOrderId)).findFirst().get();
    }

    @Test
    public void webPagePaysWhenTheOrderIsPaid() throws Exception {
        guestLogin();
        GameRoleBean role = new GameRoleBean();
        role.setRoleid("r7");
        agent.setRoleData(game, role);
        String order = "cp-" + System.nanoTime();
        // Marks the order as paid on the server ahead of time, so the page reports success when it
        // is run.
        SdkServer.setPaidForTest(order);
        payWith(order, "网页支付");
        open(PyWebViewActivity.class);
        SdkServer.Order o = placed(order);
        assertEquals(600, o.amount);
        // The role id comes from setRoleData and the role name from the charge arguments.
        assertEquals("r7/Hero", o.roleid + "/" + o.rolename);
        runPage(loadedUrl());
        assertEquals("paid,600,web", event("paid"));
    }

    @Test
    public void webPageUnpaidOrClosedFails() throws Exception {
        guestLogin();
        payWith("cp-" + System.nanoTime(), "网页支付");
        open(PyWebViewActivity.class);
        runPage(loadedUrl());
        // An unpaid order makes the page report code 1.
        assertEquals("pay failure,1,支付失败", event("pay failure"));
        payWith("cp-" + System.nanoTime(), "网页支付");
        open(PyWebViewActivity.class);
        // Closing the web page and closing the pay screen both report -102 as a cancel.
        click("ln4_webview_close_ibtn");
        assertEquals("pay failure,-102,支付已取消", event("pay failure"));
        charge("cp-" + System.nanoTime());
        open(PyActivity.class);
        click("ln4_py_close_btn");
        assertEquals("pay failure,-102,支付已取消", event("pay failure"));
    }

    @Test
    public void sdkChannelsPlaceOrdersThenReportNotSupported() {
        guestLogin();
        GameRoleBean role = new GameRoleBean();
        role.setRoleid("r8");
        agent.setRoleData(game, role);
        String order = "cp-" + System.nanoTime();
        // Clearing events makes sure event matches this channel's failure and not an older one.
        events.clear();
        payWith(order, "支付宝");
        assertEquals("pay failure,-106,暂不支持支付宝支付", event("pay failure"));
        // The order is placed with the channel's paytype before the -106 "not supported" failure
        // is reported.
        assertEquals("r8/Hero/alipay", placed(order).roleid + "/" + placed(order).rolename + "/" + placed(order).paytype);
        String up = "cp-" + System.nanoTime();
        events.clear();
        payWith(up, "银联");
        assertEquals("pay failure,-106,暂不支持银联支付", event("pay failure"));
        assertEquals("upacp", placed(up).paytype);
    }

    @Test
    public void payNoticeLeadsToScreenAndDisabledPayFailsTheCharge() {
        SdkServer.SETTINGS.setProperty("is_pay", "false");
        SdkServer.SETTINGS.setProperty("pay_notice", "Top-up closed today");
        guestLogin();
        events.clear();
        charge("cp-1");
        open(NoticeDialogActivity.class);
        assertEquals("暂停充值", ((TextView) view("ln_notice_title_txt")).getText().toString());
        click("ln_notice_ibtn_close");
        assertEquals("pay failure,-102,充值暂未开放", event("pay failure"));
        // Only the one failure was recorded, so no pay screen or other callback followed the
        // notice.
        assertEquals(1, events.size());
        SdkServer.SETTINGS.setProperty("is_pay", "true");
        // Resetting initStatus makes the next init run again and fetch is_pay=true, with no init
        // listener passed in.
        ValroVanContext.initStatus = 0;
        agent.valroVanInit(game, appInfo(), null);
        until(ValroVanContext::isInitSucc);
        charge("cp-2");
        open(NoticeDialogActivity.class);
        assertEquals("Top-up closed today", ((TextView) view("ln_notice_content_txt")).getText().toString());
        click("ln_notice_ibtn_close");
        open(PyActivity.class);
    }

    @Test
    public void pageLinkThatNoAppOpensFailsTheCharge() {
        initAndLogin();
        CallbackHelper.setOnChargeListener(charge);
        Intent i = new Intent(game, PyWebViewActivity.class).putExtra("url", SdkServer.URL + "/page/pay?order=none")
                .putExtra("hackjs", SdkServer.URL + "/page/pay.js").putExtra("pay_money", 600L).putExtra("pay_identify", "web");
        PyWebViewActivity web = Robolectric.buildActivity(PyWebViewActivity.class, i).setup().get();
        // With activity checking on, a start whose intent no app resolves throws instead of
        // passing silently. That turns the weixin link into a -106 failure and finishes the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        web.openUrl("weixin://wap/pay?prepayid=1");
        assertEquals("pay failure,-106,未安装微信", event("pay failure"));
        assertTrue(web.isFinishing());
    }

    /** the states the pay page can send through payCallback, and payStatus followed by close or Back */
    @Test
    public void payPageResultCodes() {
        initAndLogin();
        CallbackHelper.setOnChargeListener(charge);
        // Each row pairs an input with the event it must produce: codes 0, 1, -10 and -11 have
        // fixed outcomes, and any other code such as 7 is reported as a failure with that code. A
        // row starting with "status" calls payStatus first, then close or Back.
        String[][] cases = {{"0", "paid,600,web"}, {"1", "pay failure,1,支付失败"}, {"-10", "pay failure,-102,支付已取消"},
                {"-11", "pay failure,-106,未安装微信"}, {"7", "pay failure,7,支付失败"},
                {"status 0", "paid,600,web"}, {"status 1 back", "pay failure,-102,支付已取消"}};
        for (String[] c : cases) {
            Intent i = new Intent(game, PyWebViewActivity.class).putExtra("url", SdkServer.URL + "/page/pay?order=none")
                    .putExtra("hackjs", SdkServer.URL + "/page/pay.js").putExtra("pay_money", 600L).putExtra("pay_identify", "web");
            PyWebViewActivity web = Robolectric.buildActivity(PyWebViewActivity.class, i).setup().get();
            // For example, "status 1 back" splits into three parts: payStatus(1) is called, then
            // Back is pressed because a third part exists.
            String[] s = c[0].split(" ");
            if (s[0].equals("status")) {
                web.payStatus(Integer.parseInt(s[1]));
                if (s.length > 2) {
                    web.onBackPressed();
                } else {
                    web.close();
                }
            } else {
                web.payCallback(Integer.parseInt(c[0]));
            }
            idle();
            // A new screen is built for each row because every outcome finishes it. The result is
            // read from the newest event after one idle.
            assertEquals(c[1], events.get(events.size() - 1));
            assertTrue(web.isFinishing());
        }
    }
}
