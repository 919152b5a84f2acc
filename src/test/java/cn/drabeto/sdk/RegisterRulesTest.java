package cn.drabeto.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import cn.drabeto.sdk.login.utils.Checker;
import cn.drabeto.sdk.login.view.*;
import cn.drabeto.sdk.utils.TipMessSingle;

/** The rules the registration, real-name and binding pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest extends RegisterScreens {

    @Test public void checkerRules() {
        android.content.Context c = Host.app();
        assertEquals("请输入账号", Checker.checkUsername("", c));
        assertEquals("账号须为6-20位字母或数字", Checker.checkUsername("abc12", c));
        assertEquals("账号须为6-20位字母或数字", Checker.checkUsername("abc_123", c));
        assertEquals("账号须为6-20位字母或数字", Checker.checkUsername("a23456789012345678901", c));
        assertEquals(Checker.IS_OK, Checker.checkUsername("abc123", c));
        assertEquals("请输入密码", Checker.checkPassword(null, c));
        assertEquals("密码须为6-32位字母或数字", Checker.checkPassword("12345", c));
        assertEquals("密码须为6-32位字母或数字", Checker.checkPassword("12345 6", c));
        assertEquals(Checker.IS_OK, Checker.checkPassword("12345678901234567890123456789012", c));
        assertEquals("请输入手机号", Checker.checkPhoneNumber("", c));
        assertEquals("手机号格式不正确", Checker.checkPhoneNumber("138-0000", c));
        assertEquals(Checker.IS_OK, Checker.checkPhoneNumber("12345", c));   // only digits: the stand-in judges the rest
    }

    @Test public void phoneRegistrationErrorsEndInTheirMessage() throws Exception {
        openLogin();
        click("tv_register");
        type("guild_mobile_regist_user", "1380000abcd");
        click("guild_mobile_send_message");
        assertEquals(TipMessSingle.five_mobilenil, toast());   // refused before any request
        type("guild_mobile_regist_user", "12345");
        slowClick("guild_mobile_send_message");
        waitToast("手机号格式错误");
        assertTrue(v("guild_mobile_send_message").isEnabled());
        Thread.sleep(1600);
        String code = smsCode("guild_mobile_regist_user", "guild_mobile_send_message", "13800000003");
        type("guild_mobile_regist_mess", code);
        type("guild_mobile_login_password", "abc");
        slowClick("guild_login_confirm_me");
        assertEquals(TipMessSingle.five_passnil, toast());
        type("guild_mobile_login_password", "abc123");
        type("guild_mobile_regist_mess", code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
        slowClick("guild_login_confirm_me");
        waitToast("验证码错误或已过期");
        assertNull(server.account("13800000003"));
        assertNull(got.get());
        assertTrue(registered.isEmpty());
    }

    @Test public void accountRegistrationErrorsEndInTheirMessage() throws Exception {
        server.addAccount("taken01", "pass123");
        openLogin();
        registerAccount("ab", "pass123");
        assertEquals(TipMessSingle.four_usernil, toast());   // Checker refuses before any request
        type("guild_login_username_et", "newplayer2");
        type("guild_normal_regist_mess", "12");
        slowClick("guild_login_confirm_me");
        assertEquals(TipMessSingle.four_passnil, toast());
        assertNull(server.account("newplayer2"));
        type("guild_login_username_et", "taken01");
        type("guild_normal_regist_mess", "pass123");
        slowClick("guild_login_confirm_me");
        waitToast("该账号已被注册");
        assertEquals(md5("pass123"), server.account("taken01").get("password"));
        assertNull(got.get());
        assertTrue(registered.isEmpty());
    }

    /** RegisterAccountNoPhoneView routes by pop_reg_phone / pop_reg_idcard: real-name page or phone binding page. */
    @Test public void accountRegistrationRoutesByPolicy() throws Exception {
        String[][] cases = {{"0", "1", "RealViewMust"}, {"0", "2", "RealViewMust"}, {"1", "0", "BindPhoneMustView"},
            {"2", "1", "BindPhoneMustView"}};
        for (int i = 0; i < cases.length; i++) {
            server.setPolicy("pop_reg_phone", cases[i][0]);
            server.setPolicy("pop_reg_idcard", cases[i][1]);
            openLogin();
            registerAccount("routed" + i, "pass123");
            Host.waitFor(() -> registered.size() == 1);
            Host.waitFor(() -> !(page() instanceof RegisterAccountNoPhoneView));
            assertEquals(cases[i][0] + cases[i][1], cases[i][2], page().getClass().getSimpleName());
            assertNull(got.get());
            registered.clear();
        }
    }

    /** pop_*_idcard 1: the real-name page may be closed and logs in without it; 2: closing goes back to the login page. */
    @Test public void realNameSkipOnlyWhereAllowed() throws Exception {
        String id = server.addAccount("player08", "secret8");
        server.setPolicy("pop_login_idcard", "1");
        loginAs("player08", "secret8");
        Host.waitFor(() -> page() instanceof RealViewMust);
        click("cancle_new_real_cc");
        Host.waitFor(() -> got.get() != null);
        assertEquals(id, got.get().userId);
        assertEquals("", server.account("player08").get("realname"));
        Host.logHoldsNone("secret8", md5("secret8"));

        server.setPolicy("pop_reg_idcard", "2");
        openLogin();
        registerByPhone("13800000008", "abc123");
        Host.waitFor(() -> page() instanceof RealViewMust);
        click("cancle_new_real_cc");
        assertTrue(page() instanceof LoginView);
        assertNull(got.get());
        assertFalse(login.isFinishing());
        Host.logHoldsNone("abc123", md5("abc123"));
    }

    /** pop_*_phone 1: closing the binding page logs in, or goes on to the real-name page; 2: it goes back to the login page. */
    @Test public void bindPhoneSkipOnlyWhereAllowed() throws Exception {
        String id = server.addAccount("player09", "secret9");
        server.setPolicy("pop_login_phone", "1");
        loginAs("player09", "secret9");
        Host.waitFor(() -> page() instanceof BindPhoneMustView);
        click("guild_bindmobile_cancle_main");
        Host.waitFor(() -> got.get() != null);
        assertEquals(id, got.get().userId);

        server.setPolicy("pop_login_idcard", "1");
        loginAs("player09", "secret9");
        Host.waitFor(() -> page() instanceof BindPhoneMustView);
        click("guild_bindmobile_cancle_main");
        assertTrue(page() instanceof RealViewMust);

        server.setPolicy("pop_login_phone", "2");
        loginAs("player09", "secret9");
        Host.waitFor(() -> page() instanceof BindPhoneMustView);
        click("guild_bindmobile_cancle_main");
        assertTrue(page() instanceof LoginView);
        type("guild_login_password_et", "secret9");
        click("guild_login_submit_bt");
        Host.waitFor(() -> page() instanceof BindPhoneMustView);
        type("guild_bindmobile_mess_main", smsCode("guild_bindmobile_mobile_main", "guild_bindmobile_send_message_main", "13800000009"));
        click("guild_bindmobile_confirm_main");
        Host.waitFor(() -> page() instanceof RealViewMust);   // bound, then the real-name step
        assertEquals("13800000009", server.account("player09").get("phone"));
        assertNull(got.get());
    }

    /** After a code is sent the button counts down by the second from 55, disabled; at 0 it reads "重新获取" again. */
    @Test public void sendCodeCountdown() throws Exception {
        openLogin();
        click("tv_register");
        smsCode("guild_mobile_regist_user", "guild_mobile_send_message", "13800000010");
        Host.waitFor(() -> text("guild_mobile_send_message").matches("请5[0-5]秒后重试"));
        String first = text("guild_mobile_send_message");
        Host.waitFor(() -> !text("guild_mobile_send_message").equals(first));
        assertTrue(text("guild_mobile_send_message").compareTo(first) < 0);   // one second less
        assertFalse(v("guild_mobile_send_message").isEnabled());
        Field f = QuickRegisterView.class.getDeclaredField("handler");
        f.setAccessible(true);
        ((Handler) f.get(page())).sendEmptyMessage(0);   // the timer's last tick
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("重新获取", text("guild_mobile_send_message"));
        assertTrue(v("guild_mobile_send_message").isEnabled());
    }
}
