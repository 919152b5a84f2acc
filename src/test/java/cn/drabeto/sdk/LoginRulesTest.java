package cn.drabeto.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import cn.drabeto.sdk.common.utils.Md5;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.LoginViewActivity;
import cn.drabeto.sdk.login.utils.AccountHelper;
import cn.drabeto.sdk.login.utils.AccountHelper.Local_Account;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.login.view.BindPhoneMustView;
import cn.drabeto.sdk.login.view.RealViewMust;
import cn.drabeto.sdk.stubs.SdkServer;
import cn.drabeto.sdk.utils.CheckLoginStateUtil;
import cn.drabeto.sdk.utils.TipMessSingle;

/** The rules the login jobs rest on: request sign and body, routing after login, the SD-card account file. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void signIsMd5OfServiceTimeSortedPairsAndKey() throws Exception {
        Map<String, String> p = new TreeMap<>();
        p.put("user_name", "bob");
        p.put("game_id", "1001");
        p.put("user_id", null);
        assertEquals(LoginTest.md5("login1700000000game_id=1001user_id=nulluser_name=bobkey9"),
                Md5.gBuildSign(p, "key9", "login", "1700000000"));
    }

    @Test
    public void requestBodyNestsTheDataObjectAndKeepsEveryValue() throws Exception {
        Host.phone();
        Host.startDemo();
        AtomicReference<String> body = new AtomicReference<>();
        HttpServer rec = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rec.createContext("/", ex -> {
            body.set(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8) + " " + ex.getRequestURI());
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        rec.start();
        try {
            Host.apiUrl("http://127.0.0.1:" + rec.getAddress().getPort() + "/daimiao");
            Map<String, String> m = GuildBaseInfo.getInstance().buildLoginGuild(Host.app(), "bob=1", "pw");
            HttpReq.doGuildRequest(m);
            assertTrue(m.get("data").contains("\"user_name\":\"bob=1\""));
            assertEquals("{\"data\":" + m.get("data") + ",\"service\":\"login\",\"sign\":\"" + m.get("sign")
                    + "\",\"time\":\"" + m.get("time") + "\"} /daimiao/api/sdk", body.get());
            HttpReq.doGuildRequest(GuildBaseInfo.getInstance().buildLoginGuild(Host.app(), "o'neil \"bo\" <b>&c", "pw"));
            assertEquals("o'neil \"bo\" <b>&c", new JSONObject(body.get().split(" /daimiao")[0]).getJSONObject("data").getString("user_name"));
        } finally {
            rec.stop(0);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int c = in.read(); c >= 0; c = in.read()) out.write(c);
        return out.toByteArray();
    }

    @Test
    public void loginStateRoutesPhoneBindingBeforeRealName() {
        int[][] phoneIdcardState = {{0, 0, 0}, {0, 1, 1}, {0, 2, 2}, {0, 7, 2}, {1, 0, 3}, {1, 1, 4}, {1, 2, 5},
            {2, 0, 6}, {2, 1, 7}, {2, 2, 8}, {3, 1, 0}};
        for (int[] c : phoneIdcardState) assertEquals(c[2], CheckLoginStateUtil.getState(c[0], c[1]));
    }

    @Test
    public void loginGoesToRealNameOrPhoneBindingAsTheAnswerAsks() throws Exception {
        Host.phone();
        SdkServer server = SdkServer.start(0);
        try {
            Host.apiUrl("http://127.0.0.1:" + server.port());
            server.addAccount("route01", "secret5");
            FancyDemo demo = Host.startDemo();
            String[][] policyPage = {{"pop_login_idcard", "1", RealViewMust.class.getName()},
                {"pop_login_phone", "2", BindPhoneMustView.class.getName()}};
            for (String[] c : policyPage) {
                server.setPolicy(c[0], c[1]);
                FancyManager.getInstance().login(demo, (code, msg, r) -> fail("no login before the step"));
                LoginViewActivity login = Robolectric.buildActivity(LoginViewActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
                ((EditText) login.findViewById(ResUtil.getId(login, "guild_login_username_et"))).setText("route01");
                ((EditText) login.findViewById(ResUtil.getId(login, "guild_login_password_et"))).setText("secret5");
                login.findViewById(ResUtil.getId(login, "guild_login_submit_bt")).performClick();
                ViewGroup content = login.findViewById(ResUtil.getId(login, "guild_login_content"));
                Host.waitFor(() -> content.getChildAt(0).getClass().getName().equals(c[2]));
                server.setPolicy(c[0], "0");
            }
            assertEquals(TipMessSingle.seven_in, ShadowToast.getTextOfLatestToast());   // phone 2: binding is a must
        } finally {
            server.stop();
        }
    }

    @Test
    public void accountFileKeepsOneEntryPerNameSortedByLastLogin() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountHelper.updateLocalAccounts(new Local_Account("alice", "pw1", 1, 200));
        AccountHelper.updateLocalAccounts(new Local_Account("bob", "pw2", 1, 100));
        AccountHelper.updateLocalAccounts(new Local_Account("ALICE", "pw3", 0, 0));   // same name: new password, invalid, time kept

        List<Local_Account> all = AccountHelper.getLocalAccountsAsArrayList(false);
        assertEquals("[username=bob,password=pw2,valid=1,last_login_time=100, username=alice,password=pw3,valid=0,last_login_time=200]",
                all.toString());
        assertEquals(1, AccountHelper.getLocalAccountsAsArrayList(true).size());
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/code/fancy/CAS.DAT");
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("alice"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AccountHelper.updateLocalAccounts(new Local_Account("carol", "pw4", 1, 300));
        assertTrue(AccountHelper.getLocalAccountsAsArrayList(false).isEmpty());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(2, AccountHelper.getLocalAccountsAsArrayList(false).size());
    }
}
