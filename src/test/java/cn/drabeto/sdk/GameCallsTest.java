package cn.drabeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.ta.utdid2.b.a.c;
import com.ta.utdid2.b.a.d;
import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.floatwindow.FloatWindowService;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.LoginViewActivity;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.openwebview.OpenWebView;
import cn.drabeto.sdk.pay.GuildPayActivity;
import cn.drabeto.sdk.pay.ali.AlipayH5Activity;
import cn.drabeto.sdk.pay.weixin.MiniProgramController;
import cn.drabeto.sdk.stubs.SdkServer;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.JudgeSimulatorUtil;
import cn.drabeto.sdk.utils.TipMessSingle;
import cn.drabeto.sdk.wxapi.WXEntryActivity;

/** The game's other calls, each as FancyDemo / FancyManager makes it, against the backend stand-in.
 *  The WeChat OpenSDK's classes carry no stack map frames (built for dex): instrumenting them lets the JVM verify them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class GameCallsTest {

    SdkServer server;
    String base;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        server = SdkServer.start(0);
        base = "http://127.0.0.1:" + server.port();
        Host.apiUrl(base);
        FancyManager.getInstance().hideFloat(Host.app());   // the float ball of an earlier test
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void roleStatisticsAreSentAfterLoginAndFromTheDemoButtons() throws Exception {
        String id = server.addAccount("player01", "secret1");
        FancyDemo demo = loginThroughDemo("player01", "secret1");
        Host.waitFor(() -> server.roles().size() == 1);
        assertEquals("type=roleCreate user_id=" + id + " server_id=2 server_name=123 role_id=12321 role_level=1 role_name=saddayme     ",
                server.roles().get(0));

        click(demo, "upload_levelup");
        Host.waitFor(() -> server.roles().size() == 2);
        assertEquals("type=roleLevelUp user_id=" + id + " server_id=2 server_name=123 role_id=12321 role_level=2 role_name=sexydayme     ",
                server.roles().get(1));
        assertEquals("sexy&day\\me '< > # @ ", CommMessage.mapRoleInformation.get(FancyManager.ROLE_NAME));
    }

    @Test
    public void logoutRunsTheListenerClearsTheUserAndHidesTheFloatBall() throws Exception {
        server.setPolicy("float_window", "1");
        server.addAccount("player01", "secret1");
        FancyDemo demo = loginThroughDemo("player01", "secret1");
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertEquals("player01", CommMessage.currentUserName);

        click(demo, "user_logout");
        Host.waitFor(() -> demo.findViewById(ResUtil.getId(demo, "testLoginModuleBtn")).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, demo.findViewById(ResUtil.getId(demo, "guild_demo_pay")).getVisibility());
        assertEquals("", CommMessage.currentUserName);
        assertFalse(CommMessage.havedlogin);
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void webViewOpensTheUrlWithItsParamsAndItsButtonsWorkOnceLoaded() throws Exception {
        FancyDemo demo = Host.startDemo();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("game_id", "1001");
        params.put("user_id", "10001");
        FancyManager.getInstance().showWebView(demo, base + "/mobile/service", params);
        OpenWebView page = Robolectric.buildActivity(OpenWebView.class,
                shadowOf(demo).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(ResUtil.getId(page, "web_show_view"));
        String url = base + "/mobile/service?game_id=1001&user_id=10001";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        click(page, "close_web_btn");                          // not loaded yet: the buttons wait
        assertFalse(page.isFinishing());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        assertEquals(View.GONE, page.findViewById(ResUtil.getId(page, "web_default_show")).getVisibility());
        shadowOf(web).pushEntryToHistory(url);                 // history: the page, then a link the user follows
        shadowOf(web).pushEntryToHistory(base + "/mobile/float/game_agreement");
        click(page, "rush_web_btn");
        click(page, "backward_web_btn");
        click(page, "forward_web_btn");
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        shadowOf(web).getDownloadListener().onDownloadStart(base + "/files/pack.zip", "", "", "application/zip", 9);
        DownloadManager dm = (DownloadManager) demo.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getDestination().getPath().endsWith("/Download/pack.zip"));   // under its own name
        click(page, "close_web_btn");
        assertTrue(page.isFinishing());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void webViewWithoutNetworkOnlyToasts() {
        FancyDemo demo = Host.startDemo();
        Host.offline();
        FancyManager.getInstance().showWebView(demo, base + "/mobile/service", null);
        assertEquals(TipMessSingle.ten_networkerr, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(demo).getNextStartedActivity());
    }

    @Test
    public void errorLogButtonPostsTheLineToTheBackend() throws Exception {
        FancyDemo demo = Host.startDemo();
        click(demo, "bindMBtn");
        Host.waitFor(() -> server.logs().contains("login login:测试错误日志上报"));
    }

    @Test
    public void everyFailedAttemptOfARequestUploadsItsLogToTheSameBackend() throws Exception {
        List<String> logs = new CopyOnWriteArrayList<>();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {                      // a backend that fails all but sdk_log
            String body = read(ex.getRequestBody());
            boolean log = body.contains("\"service\":\"sdk_log\"");
            if (log) logs.add(body);
            ex.sendResponseHeaders(log ? 200 : 503, -1);
            ex.close();
        });
        failing.start();
        try {
            Host.apiUrl("http://127.0.0.1:" + failing.getAddress().getPort());
            FancyDemo demo = Host.startDemo();
            Bundle role = new Bundle();
            role.putString(FancyManager.SERVER_ID, "2");
            role.putString(FancyManager.ROLE_NAME, "hero");
            FancyManager.getInstance().rolestatis(demo, role, RoleStatis.AC_ENTER_GAME);
            Host.waitFor(() -> logs.size() == 3);               // three attempts, each answered 503
            String failed = new JSONObject(logs.get(2)).getString("return");
            assertTrue(failed.startsWith("login:params:{\"data\":{"));
            assertTrue(failed.contains("\"service\":\"get_role_sdk\"") && failed.contains("result code503"));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void realNameStatusButtonShowsIsAdultOfTheLastLogin() throws Exception {
        server.addAccount("player01", "secret1");
        FancyDemo demo = loginThroughDemo("player01", "secret1");
        click(demo, "guild_fcmStats_btn");
        assertEquals("0", ShadowToast.getTextOfLatestToast());

        // the account gets an adult's real name (the SDK's own set_idcard request), then logs in again
        assertTrue(HttpReq.doGuildRequest(GuildBaseInfo.getInstance().realParamReq(demo, "player01", "secret1",
                "张三", "11010519491231002X", "set_idcard")).contains("\"code\":1"));
        demo = loginThroughDemo("player01", "secret1");
        click(demo, "guild_fcmStats_btn");
        assertEquals("1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void miniProgramRequestGetsTheOpenSdksAnswerWithoutWeChat() {
        FancyDemo demo = Host.startDemo();
        click(demo, "TestQuestionModule");
        assertNull(shadowOf(demo).getNextStartedActivity());
        assertTrue(sdkLog("sendReq failed for wechat app signature check failed"));

        ShadowLog.clear();
        MiniProgramController controller = new MiniProgramController();
        controller.init(demo, "wx_app_id");
        controller.callMiniProgram(demo, "wx_app_id", "gh_mini", "pages/index", WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE);
        assertTrue(sdkLog("sendReq failed for wechat app signature check failed"));
        assertTrue(shadowOf(Host.app()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")));
    }

    @Test
    public void wxEntryActivityHandsWeChatsReplyOn() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = 0;
        resp.errStr = "mini ok";
        resp.extMsg = "from mini";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp, true)).setup().get();
        assertTrue(ShadowLog.getLogsForTag("tagg").stream().anyMatch(l -> l.msg.equals("taggmini ok")));
        assertTrue(entry.isFinishing());                       // back to the game, no blank page left

        ShadowLog.clear();                                     // a forged reply (wrong checksum) is refused
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp, false)).setup();
        assertTrue(ShadowLog.getLogsForTag("tagg").isEmpty());
        assertTrue(sdkLog("checksum fail"));
    }

    @Test
    public void verticalOrientationMakesLoginPayAndAlipayPagesAskForPortrait() {
        FancyDemo demo = Host.startDemo();
        click(demo, "testLoginModuleBtn");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, Robolectric.buildActivity(LoginViewActivity.class,
                shadowOf(demo).getNextStartedActivity()).setup().get().getRequestedOrientation());

        FancyManager.getInstance().setVerticalOrientation();
        click(demo, "testLoginModuleBtn");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Robolectric.buildActivity(LoginViewActivity.class,
                shadowOf(demo).getNextStartedActivity()).setup().get().getRequestedOrientation());
        FancyManager.getInstance().pay(demo, "0", 100, "元宝", "ORDER1", "ext", info -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Robolectric.buildActivity(GuildPayActivity.class,
                shadowOf(Host.app()).getNextStartedActivity()).setup().get().getRequestedOrientation());
        Intent alipay = new Intent(demo, AlipayH5Activity.class).putExtra("url", base + "/mobile/pay?order_id=x");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                Robolectric.buildActivity(AlipayH5Activity.class, alipay).setup().get().getRequestedOrientation());
    }

    @Test
    public void verticalOrientationAfterInitWithChannelIdMakesTheLoginPagePortrait() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FancyManager.getInstance().initWithChannelId(game, "4321", "77", "some_key", (code, msg) -> { });
        FancyManager.getInstance().setVerticalOrientation();
        FancyManager.getInstance().login(game, (code, msg, r) -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Robolectric.buildActivity(LoginViewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get().getRequestedOrientation());
    }

    @Test
    public void simulatorCheckAnswersAtOnceOnAPhone() {
        FancyDemo demo = Host.startDemo();
        AtomicReference<Boolean> got = new AtomicReference<>();
        JudgeSimulatorUtil.sendSimulator(demo, "player01", 1, got::set);
        assertEquals(Boolean.TRUE, got.get());
    }

    @Test
    public void simulatorCheckAsksTheWhitelistOnAnEmulator() throws Exception {
        server.setPolicy("login_key", "fancy_demo_key_001");
        FancyDemo demo = Host.startDemo();
        emulator();
        AtomicReference<Boolean> got = new AtomicReference<>();
        JudgeSimulatorUtil.sendSimulator(demo, "player01", 1, got::set);   // its net time falls back to local time
        Host.waitFor(() -> got.get() != null);
        assertFalse(got.get());
        assertEquals("抱歉，该用户不处于白名单，请联系客服", ShadowToast.getTextOfLatestToast());

        server.whitelist(Build.BRAND + "_" + Build.MODEL);
        got.set(null);
        JudgeSimulatorUtil.sendSimulator(demo, "player01", 1, got::set);
        Host.waitFor(() -> got.get() != null);
        assertTrue(got.get());
    }

    @Test
    public void utdidStoreKeepsAStringInPreferencesAndOnTheSdCard() {
        c store = new c(Host.app(), "utdid_test", "utdid_prefs", false, false);
        store.putString("utdid", "U-123");
        assertTrue(store.commit());
        assertEquals("U-123", store.getString("utdid"));
        assertEquals("U-123", Host.app().getSharedPreferences("utdid_prefs", Context.MODE_PRIVATE).getString("utdid", null));
        assertEquals("U-123", sdCopy().getString("utdid", null));

        store.remove("utdid");
        assertTrue(store.commit());
        assertEquals("", store.getString("utdid"));
        assertNull(sdCopy().getString("utdid", null));
    }

    // ---------------- helpers ----------------

    /** Logs in through the demo's own login button and the real login screen. */
    private FancyDemo loginThroughDemo(String user, String pwd) throws Exception {
        FancyDemo demo = Host.startDemo();
        click(demo, "testLoginModuleBtn");
        LoginViewActivity login = Robolectric.buildActivity(LoginViewActivity.class,
                shadowOf(demo).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(ResUtil.getId(login, "guild_login_username_et"))).setText(user);
        ((EditText) login.findViewById(ResUtil.getId(login, "guild_login_password_et"))).setText(pwd);
        click(login, "guild_login_submit_bt");
        Host.waitFor(() -> demo.findViewById(ResUtil.getId(demo, "guild_demo_pay")).getVisibility() == View.VISIBLE);
        return demo;
    }

    /** A connected emulator: network and SD card, but nothing answers tel:. */
    private static void emulator() {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(Host.app().getPackageManager()).removeActivity(new ComponentName("com.android.dialer", "com.android.dialer.Dialer"));
    }

    private static void click(android.app.Activity a, String id) {
        a.findViewById(ResUtil.getId(a, id)).performClick();
    }

    private static boolean sdkLog(String msg) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(msg));
    }

    /** The reply intent WeChat sends to WXEntryActivity (extras as the OpenSDK reads them). */
    private static Intent fromWeChat(WXLaunchMiniProgram.Resp resp, boolean rightChecksum) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdk = 0x27000D00;
        Intent i = new Intent(Host.app(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_wxapi_command_type", resp.getType());
        return i.putExtra("_mmessage_checksum", b.a(rightChecksum ? content : "forged", sdk, "com.tencent.mm"));
    }

    /** The SD-card copy of the utdid store, read through the utdid file store. */
    private static com.ta.utdid2.b.a.b sdCopy() {
        return new d(Environment.getExternalStorageDirectory() + "/utdid_test").a("utdid_prefs", 0);
    }

    private static String read(InputStream in) {
        Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
