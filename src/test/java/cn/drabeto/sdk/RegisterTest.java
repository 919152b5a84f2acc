package cn.drabeto.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.drabeto.sdk.common.utils.Md5;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.config.GlobalConfig;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.LoginViewActivity;
import cn.drabeto.sdk.login.QdLoginResult;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.login.view.*;
import cn.drabeto.sdk.pay.WebViewActivity;
import cn.drabeto.sdk.stubs.SdkServer;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.TipMessSingle;

/** Registration, password recovery, real-name check and phone binding, from FancyManager.login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends RegisterScreens {

    @Test public void phoneRegistrationLogsTheNewAccountIn() throws Exception {
        openLogin();
        assertEquals(View.GONE, v("ll_agreement").getVisibility());   // no agreement without daimiao / bayou in API_URL
        registerByPhone("13800000001", "abc123");
        Host.waitFor(() -> got.get() != null);
        assertEquals("13800000001", got.get().userName);
        assertEquals(server.account("13800000001").get("id"), got.get().userId);
        assertEquals(md5("abc123"), server.account("13800000001").get("password"));
        assertEquals("[0 mobile]", registered.toString());
        assertTrue(login.isFinishing());

        got.set(null);
        server.setPolicy("pop_reg_idcard", "");          // an answer without pop_reg_idcard: no real-name step
        openLogin();
        registerByPhone("13800000007", "abc123");
        Host.waitFor(() -> got.get() != null);
        assertEquals("13800000007", got.get().userName);
    }

    @Test public void accountRegistrationCallsTheGameAndLogsIn() throws Exception {
        openLogin();
        registerAccount("newplayer1", "pass123");
        assertTrue(page() instanceof RegisterAccountNoPhoneView);
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) v("guild_login_username_et")).getInputType() & InputType.TYPE_MASK_CLASS);
        slowClick("guild_passseen");                      // the eye shows the password as text
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) v("guild_normal_regist_mess")).getInputType());
        Host.waitFor(() -> got.get() != null);
        assertEquals("[0 mobile]", registered.toString());
        assertEquals("newplayer1", got.get().userName);
        assertEquals(server.account("newplayer1").get("id"), got.get().userId);
        assertEquals(md5("pass123"), server.account("newplayer1").get("password"));

        got.set(null);
        server.setPolicy("pop_reg_idcard", "");          // an answer without pop_reg_idcard: no real-name step
        openLogin();
        registerAccount("newplayer7", "pass123");
        Host.waitFor(() -> got.get() != null);
        assertEquals("newplayer7", got.get().userName);
    }

    @Test public void findPasswordSetsANewOneThatTheReopenedLoginPageOffers() throws Exception {
        String phone = "13800000005";
        String id = server.addAccount("player05", "oldpw5");
        loginAs("player05", "oldpw5");                   // the device keeps the account with its old password
        Host.waitFor(() -> got.get() != null);
        demo.findViewById(ResUtil.getId(demo, "user_logout")).performClick();
        openLogin();
        GuildBaseInfo g = GuildBaseInfo.getInstance();   // the phone's two accounts: one registered with it, one bound to it
        HttpReq.doGuildRequest(g.getRegisterSmsCodeParamsGuide(login, phone, "send_phone_verify"));
        HttpReq.doGuildRequest(g.phoneRegisterParams(login, phone, "oldpw1", server.smsCode(phone), "register"));
        HttpReq.doGuildRequest(g.getRegisterSmsCodeParamsGuide(login, phone, "send_phone_verify"));
        HttpReq.doGuildRequest(g.buildgetBindParamsMain(login, phone, "set_phone", server.smsCode(phone), id));

        click("guild_pass_down");
        assertTrue(page() instanceof FindPassMain);
        type("guild_findpass_main_mess", smsCode("guild_findpass_main_phone", "guild_findpass_main_send_mess", phone));
        click("guild_findpass_main_confirm");
        Host.waitFor(() -> page() instanceof AccountListViewNew);
        ListView list = (ListView) v("list_item");
        assertEquals(2, list.getCount());
        assertEquals("player05", list.getItemAtPosition(0));
        assertEquals(phone, list.getItemAtPosition(1));
        list.getAdapter().getView(0, null, list).findViewById(ResUtil.getId(login, "phonetext")).performClick();
        assertTrue(page() instanceof ResetPassView);
        type("guild_login_username_et", "newpw99");
        click("login");
        Host.waitFor(() -> page() instanceof LoginView && "newpw99".equals(text("guild_login_password_et")));
        assertEquals("player05", text("guild_login_username_et"));
        assertEquals(md5("newpw99"), server.account("player05").get("password"));
        login.onBackPressed();                           // closed without logging in, then opened again
        assertTrue(login.isFinishing());
        openLogin();
        assertEquals("player05", text("guild_login_username_et"));
        assertEquals("newpw99", text("guild_login_password_et"));
        click("guild_login_submit_bt");
        Host.waitFor(() -> got.get() != null);
        assertEquals(id, got.get().userId);
    }

    @Test public void realNameFromTheLoginPage() throws Exception {
        server.addAccount("player04", "secret4");
        openLogin();
        click("tv_realiden");
        assertTrue(page() instanceof RealMainCompleteView);
        type("guild_usernmae_main_line", "player04");
        type("guild_password_main_line", "secret4");
        type("guild_real_main_line", "李四");
        type("guild_real_main_prople", "110105194912310021");
        click("guild_real_main_confirm");
        waitToast("身份证号码格式错误");
        type("guild_real_main_prople", "11010519491231002X");
        click("guild_real_main_confirm");
        waitToast("实名认证成功");
        assertEquals("李四", server.account("player04").get("realname"));
        assertEquals("11010519491231002X", server.account("player04").get("id_card"));
    }

    @Test public void realNameAfterRegistrationThenLogsIn() throws Exception {
        server.setPolicy("pop_reg_idcard", "1");
        openLogin();
        registerByPhone("13800000002", "abc123");
        Host.waitFor(() -> page() instanceof RealViewMust);
        assertNull(got.get());
        type("et_true_name", "张三");
        type("et_verify_number", "11010519491231002X");
        click("cc_real_confirm");
        Host.waitFor(() -> got.get() != null);
        assertEquals(server.account("13800000002").get("id"), got.get().userId);
        assertEquals("张三", server.account("13800000002").get("realname"));
        assertTrue(login.isFinishing());
    }

    @Test public void bindPhoneAfterRegistrationThenLogsIn() throws Exception {
        server.setPolicy("pop_reg_phone", "1");
        openLogin();
        registerAccount("newplayer6", "pass123");
        Host.waitFor(() -> page() instanceof BindPhoneMustView);
        assertNull(got.get());
        type("guild_bindmobile_mess_main", smsCode("guild_bindmobile_mobile_main", "guild_bindmobile_send_message_main", "13800000006"));
        click("guild_bindmobile_confirm_main");
        Host.waitFor(() -> got.get() != null);
        assertEquals(server.account("newplayer6").get("id"), got.get().userId);
        assertEquals("13800000006", server.account("newplayer6").get("phone"));
    }

    @Test public void agreementMustBeTickedAndOpensItsPage() throws Exception {
        Host.apiUrl("http://127.0.0.1:" + server.port() + "/daimiao");
        openLogin();
        assertEquals(View.VISIBLE, v("ll_agreement").getVisibility());
        click("tv_register");
        assertEquals("请先确认已阅读《游戏服务协议》", toast());
        assertTrue(page() instanceof LoginView);
        ((CheckBox) v("cb_agreement")).setChecked(true);
        click("tv_register");
        assertTrue(page() instanceof QuickRegisterView);
        click("guild_login_confirm_me");
        assertEquals("请先确认已阅读《游戏服务协议》", toast());
        ((CheckBox) v("cb_agreement")).setChecked(true);
        slowClick("guild_login_confirm_me");
        assertEquals(TipMessSingle.five_mobilenil, toast());   // past the agreement, on to the phone number

        click("link_agreement");
        Intent web = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView wv = page.findViewById(ResUtil.getId(page, "guild_pay_wv"));
        assertEquals("http://127.0.0.1:" + server.port() + "/daimiao/mobile/float/game_agreement", shadowOf(wv).getLastLoadedUrl());
        assertEquals("游戏服务协议", ((TextView) page.findViewById(ResUtil.getId(page, "guild_pay_title"))).getText().toString());
        ((WebViewActivity.JSInterface) shadowOf(wv).getJavascriptInterface("JSInterface")).finishActivity();   // the page's "我已阅读"
        assertTrue(page.isFinishing());
    }
}

/** The login screen as the game opens it, and the page helpers the registration tests share. */
abstract class RegisterScreens {
    static final String SENT = "获取成功，验证码有效时间为1小时";
    SdkServer server;
    FancyDemo demo;
    LoginViewActivity login;
    final AtomicReference<QdLoginResult> got = new AtomicReference<>();
    final List<String> registered = new ArrayList<>();
    final List<ActivityController<LoginViewActivity>> screens = new ArrayList<>();

    @Before public void setUp() throws Exception {
        Host.phone();
        server = SdkServer.start(0);
        Host.apiUrl("http://127.0.0.1:" + server.port());
        CommMessage.setRealType("");
        GlobalConfig.sRegCard = 0;
    }

    /** The screens close as the game closes them: their pages leave the window and stop their code countdowns. */
    @After public void tearDown() {
        for (ActivityController<LoginViewActivity> s : screens) s.pause().stop().destroy();
        server.stop();
    }

    /** The game starts with its register callback and opens the login screen. */
    void openLogin() {
        got.set(null);
        demo = Host.startDemo();
        FancyManager.getInstance().registerCallback = (code, msg) -> registered.add(code + " " + msg);
        FancyManager.getInstance().login(demo, (code, msg, r) -> got.set(r));
        screens.add(Robolectric.buildActivity(LoginViewActivity.class, shadowOf(demo).getNextStartedActivity()).setup());
        login = screens.get(screens.size() - 1).get();
    }

    void loginAs(String user, String pwd) {
        openLogin();
        type("guild_login_username_et", user);
        type("guild_login_password_et", pwd);
        click("guild_login_submit_bt");
    }

    View v(String id) { return login.findViewById(ResUtil.getId(login, id)); }
    void type(String id, String text) { ((EditText) v(id)).setText(text); }
    String text(String id) { return ((TextView) v(id)).getText().toString(); }
    void click(String id) { v(id).performClick(); }
    /** The register pages ignore a click within 1.5 s of the one before. */
    void slowClick(String id) throws Exception { Thread.sleep(1600); click(id); }
    View page() { return ((ViewGroup) v("guild_login_content")).getChildAt(0); }
    static String toast() { return ShadowToast.getTextOfLatestToast(); }
    static void waitToast(String text) throws Exception { Host.waitFor(() -> text.equals(toast())); }
    static String md5(String s) { return Md5.md5Digest(s); }

    /** Sends for an SMS code on the page and returns the code the stand-in sent. */
    String smsCode(String phoneId, String sendId, String phone) throws Exception {
        type(phoneId, phone);
        click(sendId);
        waitToast(SENT);
        assertFalse(v(sendId).isEnabled());
        return server.smsCode(phone);
    }

    void registerByPhone(String phone, String pwd) throws Exception {
        click("tv_register");
        type("guild_mobile_regist_mess", smsCode("guild_mobile_regist_user", "guild_mobile_send_message", phone));
        type("guild_mobile_login_password", pwd);
        slowClick("guild_login_confirm_me");
    }

    void registerAccount(String name, String pwd) {
        click("tv_register");
        click("guild_normal_regist1");
        type("guild_login_username_et", name);
        type("guild_normal_regist_mess", pwd);
        click("guild_login_confirm_me");
    }
}
