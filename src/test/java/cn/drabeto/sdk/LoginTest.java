package cn.drabeto.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.login.LoginViewActivity;
import cn.drabeto.sdk.login.LoginViewDialog;
import cn.drabeto.sdk.login.QdLoginCallback;
import cn.drabeto.sdk.login.QdLoginResult;
import cn.drabeto.sdk.login.utils.AccountHelper;
import cn.drabeto.sdk.login.utils.DBHelper;
import cn.drabeto.sdk.login.view.BindPhoneMustView;
import cn.drabeto.sdk.login.view.RealViewMust;
import cn.drabeto.sdk.login.view.TryPlayView;
import cn.drabeto.sdk.openwebview.OpenWebView;
import cn.drabeto.sdk.stubs.SdkServer;
import cn.drabeto.sdk.utils.CommMessage;

/** The login screen's jobs, from FancyDemo / FancyManager through the real screens to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    SdkServer server;
    FancyDemo demo;
    final AtomicReference<Object[]> got = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        Host.phone();
        server = SdkServer.start(0);
        Host.apiUrl("http://127.0.0.1:" + server.port());
        CommMessage.currentUserName = "";
        CommMessage.currentPassword = "";
        java.lang.reflect.Field db = DBHelper.class.getDeclaredField("mInstance");   // the store of a previous test's app
        db.setAccessible(true);
        db.set(null, null);
        demo = Host.startDemo();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View view(Object owner, String id) {
        return owner instanceof Activity ? ((Activity) owner).findViewById(ResUtil.getId((Activity) owner, id))
                : ((Dialog) owner).findViewById(ResUtil.getId(((Dialog) owner).getContext(), id));
    }

    private static void type(Object owner, String user, String pwd) {
        ((EditText) view(owner, "guild_login_username_et")).setText(user);
        ((EditText) view(owner, "guild_login_password_et")).setText(pwd);
    }

    /** The game calls FancyManager.login; Android starts the screen it asked for. */
    private LoginViewActivity openLogin() {
        FancyManager.getInstance().login(demo, (code, msg, r) -> got.set(new Object[] {code, msg, r}));
        Intent next = shadowOf(demo).getNextStartedActivity();
        return Robolectric.buildActivity(LoginViewActivity.class, next).setup().get();
    }

    private static View page(LoginViewActivity login) {
        return ((ViewGroup) view(login, "guild_login_content")).getChildAt(0);
    }

    private static String toastText() {
        View v = ShadowToast.getLatestToast().getView();
        return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(ResUtil.getId(v.getContext(), "TextViewInfo"))).getText().toString();
    }

    @Test
    public void loginWithAccountAndPasswordReachesTheGameAndShowsItsPayRow() throws Exception {
        String uid = server.addAccount("player01", "secret1");
        server.setPolicy("login_key", "fancy_demo_key_001");      // the stand-in checks the demo's sign
        view(demo, "testLoginModuleBtn").performClick();
        QdLoginCallback demoCallback = CommMessage.sLoginCallback;
        CommMessage.sLoginCallback = (code, msg, r) -> {      // listen in on the demo's own callback
            got.set(new Object[] {code, msg, r});
            demoCallback.callback(code, msg, r);
        };
        LoginViewActivity login = Robolectric.buildActivity(LoginViewActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
        type(login, "player01", "secret1");
        view(login, "guild_login_submit_bt").performClick();
        Host.waitFor(() -> got.get() != null && login.isFinishing());

        QdLoginResult r = (QdLoginResult) got.get()[2];
        assertEquals(0, got.get()[0]);
        assertEquals(uid, r.userId);
        assertEquals(server.account("player01").get("ticket"), r.token);
        assertEquals("player01", r.userName);
        assertEquals("player01, 登录成功 ~ ", toastText());
        assertEquals(View.VISIBLE, view(demo, "guild_demo_pay").getVisibility());
        assertEquals("player01", DBHelper.getInstance(login).getAllValidAccounts().get(0).user_name);
        assertEquals("secret1", AccountHelper.getLocalAccountsAsArrayList(true).get(0).password);
        Host.logHoldsNone("secret1", md5("secret1"));
    }

    @Test
    public void loginErrorsEndInTheirToastWithoutCallback() throws Exception {
        server.addAccount("player02", "secret2");
        server.addAccount("banned01", "secret3");
        server.ban("banned01");
        String[][] cases = {{"", "secret2", "用户名不能为空，请输入正确的用户名"}, {"player02", "", "密码不能为空"},
            {"player02", "wrong22", "账号或密码错误"}, {"banned01", "secret3", "帐号目前封禁"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            LoginViewActivity login = openLogin();
            type(login, c[0], c[1]);
            view(login, "guild_login_submit_bt").performClick();
            Host.waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertNull(got.get());
            assertFalse(login.isFinishing());
        }
        assertTrue(DBHelper.getInstance(demo).getAllValidAccounts().isEmpty());
    }

    @Test
    public void oneKeyRegistrationShowsTheNewAccountSavesAScreenshotAndLogsIn() throws Exception {
        LoginViewActivity login = openLogin();
        view(login, "one_key_register").performClick();
        Host.waitFor(() -> page(login) instanceof TryPlayView);

        String name = ((EditText) view(login, "et_username")).getText().toString();
        String pwd = ((EditText) view(login, "et_password")).getText().toString();
        assertEquals(server.account(name).get("password"), md5(pwd));
        Host.logHoldsNone(pwd, md5(pwd));
        view(login, "tv_screen").performClick();
        Host.waitFor(() -> got.get() != null);

        assertTrue(new File(Environment.getExternalStorageDirectory(), "test.png").length() > 0);
        QdLoginResult r = (QdLoginResult) got.get()[2];
        assertEquals(0, got.get()[0]);
        assertEquals(server.account(name).get("id"), r.userId);
        assertEquals(server.account(name).get("ticket"), r.token);
        assertTrue(login.isFinishing());
        assertEquals(name, DBHelper.getInstance(login).getAllValidAccounts().get(0).user_name);
    }

    @Test
    public void oneKeyRegistrationGoesOnToTheStepThePolicyAsksFor() throws Exception {
        server.setPolicy("pop_reg_idcard", "1");
        LoginViewActivity login = openLogin();
        view(login, "one_key_register").performClick();
        Host.waitFor(() -> page(login) instanceof TryPlayView);
        view(login, "tv_quick_play").performClick();
        assertTrue(page(login) instanceof RealViewMust);

        server.setPolicy("pop_reg_idcard", "0");
        server.setPolicy("pop_reg_phone", "2");
        LoginViewActivity again = openLogin();
        view(again, "one_key_register").performClick();
        Host.waitFor(() -> page(again) instanceof TryPlayView);
        view(again, "tv_quick_play").performClick();
        assertTrue(page(again) instanceof BindPhoneMustView);
        assertNull(got.get());
    }

    @Test
    public void savedAccountsAreListedFillTheFieldsAndCanBeDeleted() throws Exception {
        DBHelper db = DBHelper.getInstance(demo);
        for (String n : new String[] {"alpha01", "beta0002"}) {
            DBHelper.SDK_ACCOUNT a = new DBHelper.SDK_ACCOUNT();
            a.user_name = n;
            a.user_password = n + "pw";
            db.insertNewAccount(a);
            AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account(n, n + "pw", 1, System.currentTimeMillis()));
        }
        LoginViewActivity login = openLogin();
        view(login, "guild_login_down").performClick();
        ListView list = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(names(list).indexOf("alpha01"));
        assertEquals("alpha01", ((EditText) view(login, "guild_login_username_et")).getText().toString());
        assertEquals("alpha01pw", ((EditText) view(login, "guild_login_password_et")).getText().toString());

        view(login, "guild_login_down").performClick();
        View row = list.getAdapter().getView(names(list).indexOf("alpha01"), null, list);
        row.findViewById(ResUtil.getId(login, "guild_account_dele")).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("alpha01", ((TextView) view(sure, "guild_delete_user")).getText().toString());
        view(sure, "guild_delete_confirm_btn").performClick();

        view(login, "guild_login_down").performClick();
        assertEquals(java.util.Collections.singletonList("beta0002"), names(list));
        assertEquals("beta0002", ((EditText) view(login, "guild_login_username_et")).getText().toString());
        assertEquals(1, db.getAllValidAccounts().size());
        assertEquals(1, AccountHelper.getLocalAccountsAsArrayList(true).size());
    }

    private static List<String> names(ListView list) {
        List<String> n = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            n.add(((TextView) row.findViewById(ResUtil.getId(list.getContext(), "guild_account_name"))).getText().toString());
        }
        return n;
    }

    @Test
    public void backOnTheLoginPageQuits() throws Exception {
        LoginViewActivity login = openLogin();
        login.onBackPressed();
        assertArrayEquals(new Object[] {-2, "quit", null}, got.get());
        assertTrue(login.isFinishing());

        got.set(null);                                           // the same screen as a dialog
        LoginViewDialog dialog = new LoginViewDialog(demo, 0, demo, (code, msg, r) -> got.set(new Object[] {code, msg, r}));
        dialog.show();
        dialog.onBackPressed();
        assertArrayEquals(new Object[] {-2, "quit", null}, got.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customerServiceOpensTheServicePageFromLoginAndFindPassword() throws Exception {
        String page = "http://127.0.0.1:" + server.port() + "/mobile/service?game_id=1001&channel_id=1";
        LoginViewActivity login = openLogin();
        view(login, "guild_customserver").performClick();
        assertTrue(serviceUrl().startsWith(page));
        view(login, "guild_pass_down").performClick();
        view(login, "guild_webus").performClick();
        assertTrue(serviceUrl().startsWith(page));
    }

    private static String serviceUrl() {
        Intent i = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(OpenWebView.class.getName(), i.getComponent().getClassName());
        OpenWebView web = Robolectric.buildActivity(OpenWebView.class, i).setup().get();
        return shadowOf((WebView) view(web, "web_show_view")).getLastLoadedUrl();
    }

    @Test
    public void loginViewDialogLogsInWithTheSameLayouts() throws Exception {
        String uid = server.addAccount("dialog01", "secret4");
        LoginViewDialog dialog = new LoginViewDialog(demo, 0, demo, (code, msg, r) -> got.set(new Object[] {code, msg, r}));
        dialog.show();
        type(dialog, "dialog01", "secret4");
        view(dialog, "guild_login_submit_bt").performClick();
        Host.waitFor(() -> got.get() != null);
        assertEquals(0, got.get()[0]);
        assertEquals(uid, ((QdLoginResult) got.get()[2]).userId);
        assertFalse(dialog.isShowing());
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }
}
