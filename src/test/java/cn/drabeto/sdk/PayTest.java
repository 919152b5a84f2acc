package cn.drabeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.login.LoginViewActivity;
import cn.drabeto.sdk.pay.GuildPayActivity;
import cn.drabeto.sdk.pay.ali.AlipayH5Activity;
import cn.drabeto.sdk.pay.ali.AlipayView;
import cn.drabeto.sdk.pay.entity.PayCallbackInfo;
import cn.drabeto.sdk.pay.weixin.WXPayWebActivity;
import cn.drabeto.sdk.stubs.SdkServer;
import cn.drabeto.sdk.utils.TipMessSingle;

/** Payment: from FancyDemo's pay button / FancyManager.pay through the real screens to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    static final String DEMO_ORDER = "MF7B715341883226948";
    SdkServer server;

    @Before public void setUp() throws Exception {
        Host.phone();
        server = SdkServer.start(0);
        Host.apiUrl("http://127.0.0.1:" + server.port());
    }

    @After public void tearDown() { server.stop(); }

    /** Logs in through the demo's login button and the real login screen; the pay buttons then show. */
    static FancyDemo loggedInDemo(SdkServer server) throws Exception {
        server.addAccount("player01", "secret1");
        FancyDemo demo = Host.startDemo();
        demo.findViewById(ResUtil.getId(demo, "testLoginModuleBtn")).performClick();
        LoginViewActivity login = Robolectric.buildActivity(LoginViewActivity.class,
                shadowOf(Host.app()).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(ResUtil.getId(login, "guild_login_username_et"))).setText("player01");
        ((EditText) login.findViewById(ResUtil.getId(login, "guild_login_password_et"))).setText("secret1");
        login.findViewById(ResUtil.getId(login, "guild_login_submit_bt")).performClick();
        Host.waitFor(() -> demo.findViewById(ResUtil.getId(demo, "guild_demo_pay")).getVisibility() == View.VISIBLE);
        return demo;
    }

    /** The screen the last FancyManager.pay started. */
    static GuildPayActivity payScreen() {
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(GuildPayActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GuildPayActivity.class, next).setup().get();
    }

    static GuildPayActivity demoPayScreen(FancyDemo demo) {
        demo.findViewById(ResUtil.getId(demo, "paymentBtnOne")).performClick();
        return payScreen();
    }

    static void pick(GuildPayActivity pay, int row) {
        shadowOf((ListView) pay.findViewById(ResUtil.getId(pay, "guild_paylist"))).performItemClick(row);
    }

    /** Picks a row, confirms, and returns the pay page the answer opened. */
    static Intent confirm(GuildPayActivity pay, int row) throws Exception {
        pick(pay, row);
        pay.findViewById(ResUtil.getId(pay, "guild_paydetail_confirm")).performClick();
        Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    static String text(Activity a, String id) {
        return ((TextView) a.findViewById(ResUtil.getId(a, id))).getText().toString();
    }

    @Test public void chooseWayToPayShowsDetailAndRemembersTheLastOne() throws Exception {
        server.setPolicy("game_discount", "80");
        FancyDemo demo = loggedInDemo(server);
        GuildPayActivity pay = demoPayScreen(demo);
        ListView list = pay.findViewById(ResUtil.getId(pay, "guild_paylist"));
        String[] names = {"支付宝", "支付宝扫码", "微信", "微信扫码"};
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(ResUtil.getId(pay, "guild_pay_paylist_tv"))).getText());
        }
        ViewGroup right = pay.findViewById(ResUtil.getId(pay, "right"));
        assertEquals(0, right.getChildCount());   // nothing used yet, nothing preselected
        pick(pay, 2);
        assertEquals(1, right.getChildCount());
        assertEquals("player01", text(pay, "guild_paydetail_username"));
        pay.findViewById(ResUtil.getId(pay, "guild_pay_back")).performClick();

        FancyManager.getInstance().pay(demo, "0", 600, "元宝", "CP-600", "", r -> { });
        GuildPayActivity again = payScreen();
        ListView list2 = again.findViewById(ResUtil.getId(again, "guild_paylist"));
        TextView weixin = list2.getAdapter().getView(2, null, list2).findViewById(ResUtil.getId(again, "guild_pay_paylist_tv"));
        assertEquals(0xFF434343, weixin.getCurrentTextColor());   // WeChat, used last time, is preselected
        assertEquals("6.0元", text(again, "guild_paydetail_money"));
        assertEquals(View.VISIBLE, again.findViewById(ResUtil.getId(again, "guild_pay_card_layout")).getVisibility());
        assertEquals("8.0折", text(again, "guild_paydetail_cardtype"));
        assertEquals("4.8元", text(again, "guild_paydetail_cardmoney"));
    }

    @Test public void alipayOrdersOpensPayPageAndItsResultReachesTheGame() throws Exception {
        FancyDemo demo = loggedInDemo(server);
        GuildPayActivity pay = demoPayScreen(demo);
        Intent page = confirm(pay, 0);
        Map<String, String> order = server.orders().get(0);
        assertEquals(DEMO_ORDER, order.get("cp_order"));
        assertEquals("6", order.get("payment_type"));
        assertEquals("unpaid", server.orderStatus(order.get("order_id")));
        assertEquals(AlipayH5Activity.class.getName(), page.getComponent().getClassName());
        assertFalse(pay.isFinishing());                            // it waits for the page's result
        String payInfo = "http://127.0.0.1:" + server.port() + "/mobile/pay?order_id=" + order.get("order_id");
        assertEquals(payInfo, page.getStringExtra("url"));

        AlipayH5Activity ali = Robolectric.buildActivity(AlipayH5Activity.class, page).setup().get();
        WebView wv = ali.findViewById(ResUtil.getId(ali, "aliwebview"));
        assertEquals(payInfo, shadowOf(wv).getLastLoadedUrl());
        assertEquals(View.GONE, ali.findViewById(ResUtil.getId(ali, "guild_pay_back")).getVisibility());
        // a link of the stand-in's page: the Alipay SDK does not take it, so the page loads it itself
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, payInfo + "&r=1"));
        assertEquals(payInfo + "&r=1", shadowOf(wv).getLastLoadedUrl());
        String app = "alipays://platformapi/startapp?appId=20000067";   // a link for the Alipay app opens it
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, app));
        assertEquals(app, shadowOf(Host.app()).getNextStartedActivity().getDataString());
        shadowOf(wv).getWebViewClient().onPageFinished(wv, payInfo);
        ((AlipayH5Activity.JSInterface) shadowOf(wv).getJavascriptInterface("JSInterface")).finishActivity();
        assertTrue(ali.isFinishing());

        // the page's result, handed to the pay screen that asked for it
        shadowOf(pay).receiveResult(page, shadowOf(ali).getResultCode(), shadowOf(ali).getResultIntent());
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("支付成功，如有疑问请联系客服：", ((TextView) success.findViewById(ResUtil.getId(pay, "guild_paysuccess_des"))).getText().toString());
        success.findViewById(ResUtil.getId(pay, "guild_paysuccess_comfirm")).performClick();
        assertEquals("PayCallbackInfo{statusCode=0, money=1.0, desc=支付成功}", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test public void scanPagesShowRoundedAndCancelByBackOrOutsideTap() throws Exception {
        FancyDemo demo = loggedInDemo(server);
        for (int row : new int[] {1, 3}) {   // Alipay scan (8), WeChat scan (7): both the scan layout
            Intent page = confirm(demoPayScreen(demo), row);
            assertEquals(row == 1 ? "8" : "7", server.orders().get(0).get("payment_type"));
            AlipayH5Activity scan = Robolectric.buildActivity(AlipayH5Activity.class, page).setup().get();
            WebView wv = scan.findViewById(ResUtil.getId(scan, "aliwebview"));
            assertEquals(1040, wv.getLayoutParams().width);
            assertEquals(1000, wv.getLayoutParams().height);
            assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://127.0.0.1/elsewhere"));
            assertEquals(page.getStringExtra("url"), shadowOf(wv).getLastLoadedUrl());
            View back = scan.findViewById(ResUtil.getId(scan, "guild_pay_back"));
            assertEquals(View.VISIBLE, back.getVisibility());
            (row == 1 ? back : scan.findViewById(ResUtil.getId(scan, "rl"))).performClick();
            assertTrue(scan.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
            assertEquals("1", shadowOf(scan).getResultIntent().getStringExtra(AlipayView.REQ_EXTRA_MONEY));
        }
    }

    @Test public void weixinOrdersOpensPayPageAndHandsWeixinLinksToWechat() throws Exception {
        FancyDemo demo = loggedInDemo(server);
        Intent page = confirm(demoPayScreen(demo), 2);
        Map<String, String> order = server.orders().get(0);
        assertEquals("5", order.get("payment_type"));
        assertEquals(WXPayWebActivity.class.getName(), page.getComponent().getClassName());
        WXPayWebActivity wx = Robolectric.buildActivity(WXPayWebActivity.class, page).setup().get();
        WebView wv = wx.findViewById(ResUtil.getId(wx, "guild_new_pay_wv"));
        assertEquals("http://127.0.0.1:" + server.port() + "/mobile/pay?order_id=" + order.get("order_id"),
                shadowOf(wv).getLastLoadedUrl());

        shadowOf(Host.app()).checkActivities(true);
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("weixin");
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(wechat, filter);
        String link = "weixin://wap/pay?prepayid=wx1";
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link));
        assertEquals(link, shadowOf(Host.app()).getNextStartedActivity().getDataString());
        assertFalse(wx.isFinishing());

        shadowOf(Host.app().getPackageManager()).removeActivity(wechat);
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link));
        assertEquals("您的手机没有安装微信，请安装后进行支付", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());

        WXPayWebActivity again = Robolectric.buildActivity(WXPayWebActivity.class, page).setup().get();
        again.findViewById(ResUtil.getId(again, "guild_newpay_back")).performClick();
        assertTrue(again.isFinishing());
    }

    @Test public void noNetworkToastsAndOrdersNothing() throws Exception {
        FancyDemo demo = loggedInDemo(server);
        Host.offline();
        demo.findViewById(ResUtil.getId(demo, "paymentBtnOne")).performClick();
        assertEquals(TipMessSingle.ten_networkerr, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertTrue(server.orders().isEmpty());
    }

    @Test public void refusedOrderShowsTheStandInsMessageAndStays() throws Exception {
        FancyDemo demo = loggedInDemo(server);
        server.ban("player01");
        GuildPayActivity pay = demoPayScreen(demo);
        for (int row : new int[] {0, 2}) {   // AlipayView and WeixinPayView each read the refusal
            ShadowToast.reset();
            pick(pay, row);
            pay.findViewById(ResUtil.getId(pay, "guild_paydetail_confirm")).performClick();
            Host.waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("帐号目前封禁", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertTrue(server.orders().isEmpty());
    }

    @Test public void backButtonClosesThePayScreenWithoutOrdering() throws Exception {
        AtomicReference<PayCallbackInfo> got = new AtomicReference<>();
        FancyDemo demo = loggedInDemo(server);
        FancyManager.getInstance().pay(demo, "0", 600, "元宝", "CP-600", "", got::set);
        GuildPayActivity pay = payScreen();
        pick(pay, 0);
        pay.findViewById(ResUtil.getId(pay, "guild_pay_back")).performClick();
        assertTrue(pay.isFinishing());
        assertTrue(server.orders().isEmpty());
        assertNull(got.get());
    }
}
