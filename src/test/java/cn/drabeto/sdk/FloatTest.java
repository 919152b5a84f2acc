package cn.drabeto.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.floatwindow.FloatBallView;
import cn.drabeto.sdk.floatwindow.FloatWindowActivityDetail;
import cn.drabeto.sdk.floatwindow.FloatWindowService;
import cn.drabeto.sdk.floatwindow.MyWindowManager;
import cn.drabeto.sdk.login.LoginViewActivity;
import cn.drabeto.sdk.login.QdLoginResult;
import cn.drabeto.sdk.login.utils.AccountHelper;
import cn.drabeto.sdk.login.utils.DBHelper;
import cn.drabeto.sdk.stubs.SdkServer;

/** The floating ball and its web panel, from the login answer and the game's FancyManager calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloatTest.PageWebView.class)
public class FloatTest {

    /** A WebView that keeps every loadUrl: FloatWebView defines the page's functions with javascript: URLs. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    SdkServer server;
    FancyDemo demo;
    String uid;
    ServiceController<FloatWindowService> service;
    WebView web;
    HandlerThread bridge;

    @Before public void setUp() throws Exception {
        Host.phone();
        server = SdkServer.start(0);
        Host.apiUrl("http://127.0.0.1:" + server.port());
        FloatWindowService.canopenfloat = false;
        MyWindowManager.turnWindowParams = null;
    }

    @After public void tearDown() {
        FancyManager.getInstance().hideFloat(Host.app());
        MyWindowManager.removefloatWindow(Host.app());
        if (bridge != null) bridge.quit();
        server.stop();
    }

    @Test public void loginShowsBallPauseResumeKeepItsPlaceAndHideFloatRemovesIt() throws Exception {
        login();
        FloatBallView first = ball();
        assertNotNull(first);
        Host.waitFor(() -> at(first).x == -33);           // left alone it slides to the nearest (left) edge
        FancyManager.getInstance().onPause(demo);
        poll();
        assertNull(ball());
        FancyManager.getInstance().onResume(demo);
        poll();
        assertNotSame(first, ball());
        assertEquals(-33, at(ball()).x);
        assertEquals(235, at(ball()).y);
        FancyManager.getInstance().hideFloat(demo);
        assertNull(ball());
        assertStopped();
    }

    @Test public void dragSlidesToTheEdgeAndTapOpensThePanelUntilItCloses() throws Exception {
        login();
        FloatBallView ball = ball();
        drag(ball, 250, 100);
        Host.waitFor(() -> at(ball).x == 304);            // 320 px screen, 50 px ball: right edge
        openPanel();
        assertNull(ball());
        String url = ((PageWebView) Shadow.extract(web)).loaded.get(0);
        String time = Uri.parse(url).getQueryParameter("time");
        assertEquals("http://127.0.0.1:" + server.port() + "/mobile/float?game_id=1001&user_id=" + uid + "&time=" + time
                + "&sign=" + md5("game_id=1001user_id=" + uid + "time=" + time + "fancy_demo_key_001") + "&device=Android", url);
        poll();
        assertNull(ball());
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(ResUtil.getId(demo, "guild_float_closeout")).performClick();
        poll();
        assertFalse(panel.isShowing());
        assertEquals(304, at(ball()).x);
        assertEquals(100, at(ball()).y);
    }

    @Test public void panelClosesHidesAndLogsOut() throws Exception {
        login();
        openPanel();
        page("closeFloat");
        poll();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ball());
        openPanel();
        page("hideFloat");
        poll();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ball());
        FancyManager.getInstance().onResume(demo);        // the game's next resume shows it again
        poll();
        openPanel();
        page("loginOut");
        poll();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ball());
        assertStopped();
        assertEquals(View.VISIBLE, demo.findViewById(ResUtil.getId(demo, "testLoginModuleBtn")).getVisibility());
        assertEquals(View.GONE, demo.findViewById(ResUtil.getId(demo, "guild_demo_pay")).getVisibility());
    }

    @Test public void panelCopiesANumberAndOpensLinks() throws Exception {
        login();
        openPanel();
        page("copyInfo", uid);
        ClipboardManager clip = (ClipboardManager) demo.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid, clip.getPrimaryClip().getItemAt(0).getText().toString());
        page("openBrowserWithUrl", "http://127.0.0.1/news");
        Intent browser = shadowOf(demo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/news", browser.getDataString());
        String own = "http://127.0.0.1:" + server.port() + "/mobile/float/gift";   // a link of the panel's site stays in the panel
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/a"));
        assertEquals("http://news.example/a", shadowOf(demo).getNextStartedActivity().getDataString());   // another site: the browser
        String service = "http://127.0.0.1:" + server.port() + "/mobile/service?user_id=" + uid;
        page("openCustomBrowserWithUrl", service);
        Intent inApp = shadowOf(demo).getNextStartedActivity();
        FloatWindowActivityDetail detail = Robolectric.buildActivity(FloatWindowActivityDetail.class, inApp).setup().get();
        WebView shown = (WebView) ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(service, shadowOf(shown).getLastLoadedUrl());
    }

    @Test public void panelContactsQqPhoneAndWechat() throws Exception {
        login();
        openPanel();
        page("contactQQ", "800012345");
        assertEquals("http://crm2.qq.com/page/portalpage/wpa.php?aty=1&a=0&curl=&ty=1&uin=800012345",
                shadowOf(demo).getNextStartedActivity().getDataString());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(demo.getPackageManager()).installPackage(qq);
        page("contactQQ", "800012345");
        assertEquals("http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin=800012345", shadowOf(demo).getNextStartedActivity().getDataString());
        page("contactMobile", "4001234567");
        Intent call = shadowOf(demo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
        shadowOf(Host.app()).checkActivities(true);
        page("openWechatFunc");
        assertEquals("检查到手机没安装微信，请安装后使用该功能", ShadowToast.getTextOfLatestToast());
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(demo.getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(demo.getPackageManager()).addIntentFilterForActivity(wechat, launcher);
        page("openWechatFunc");
        assertEquals(wechat, shadowOf(demo).getNextStartedActivity().getComponent());
    }

    @Test public void panelFileChoiceReachesThePage() throws Exception {
        login();
        openPanel();
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        ValueCallback<Uri[]> page = chosen::set;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
        Intent pick = shadowOf(demo).getNextStartedActivity();
        FloatWindowActivityDetail detail = Robolectric.buildActivity(FloatWindowActivityDetail.class, pick).setup().get();
        Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://media/external/images/media/7");
        shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen.get());
        assertTrue(detail.isFinishing());
    }

    @Test public void pageResetsTheSavedPasswordThroughResetUserPassword() throws Exception {
        login();
        openPanel();
        page("resetUserPassword", "player01", "newpass9");
        assertEquals("newpass9", DBHelper.getInstance(demo).getAccountByName("player01").user_password);
        AccountHelper.Local_Account saved = null;
        for (AccountHelper.Local_Account a : AccountHelper.getLocalAccountsAsArrayList(false)) {
            if (a.username.equals("player01")) saved = a;
        }
        assertEquals("newpass9", saved.password);
    }

    @Test public void panelDownloadsAndTheInstallerOpensAnApk() throws Exception {
        login();
        openPanel();
        page("DownLoadFileToC", "http://127.0.0.1/files/notes.txt", "txt");
        page("DownLoadFileToC", "http://127.0.0.1/files/game.apk", "apk");
        assertEquals("已加入下载，请注意查看", ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) demo.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = dm.query(new DownloadManager.Query());
        assertEquals(2, queued.getCount());
        long apk = -1;
        while (queued.moveToNext()) {                      // the system finishes both and tells the app
            long id = queued.getLong(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
            if (shadowOf(shadowOf(dm).getRequest(id)).getUri().toString().endsWith("game.apk")) apk = id;
            shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            Host.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .setPackage(Host.app().getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent install = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(String.valueOf(apk), install.getData().getLastPathSegment());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/files/map.zip", "", "", "application/zip", 9);
        assertEquals(3, shadowOf(dm).getRequestCount());   // a link the page follows keeps its own name
        assertTrue(shadowOf(shadowOf(dm).getRequest(2)).getDestination().getPath().endsWith("/Download/map.zip"));
    }

    // ---- the host's side: services, windows, touches, the page's calls ----

    /** Logs in with float_window 1 and starts the service the login asked for, as Android would. */
    private void login() throws Exception {
        server.setPolicy("float_window", "1");
        uid = server.addAccount("player01", "secret1");
        demo = Host.startDemo();
        AtomicReference<QdLoginResult> got = new AtomicReference<>();
        FancyManager.getInstance().login(demo, (code, msg, r) -> got.set(r));
        LoginViewActivity login = Robolectric.buildActivity(LoginViewActivity.class,
                shadowOf(demo).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(ResUtil.getId(login, "guild_login_username_et"))).setText("player01");
        ((EditText) login.findViewById(ResUtil.getId(login, "guild_login_password_et"))).setText("secret1");
        login.findViewById(ResUtil.getId(login, "guild_login_submit_bt")).performClick();
        Host.waitFor(() -> got.get() != null);
        Intent start = shadowOf(Host.app()).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(FloatWindowService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStopped() {
        Intent stop = shadowOf(Host.app()).getNextStoppedService();
        assertEquals(FloatWindowService.class.getName(), stop.getComponent().getClassName());
        service.destroy();
    }

    /** One turn of the service's 500 ms check. */
    private static void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static FloatBallView ball() {
        WindowManager wm = (WindowManager) Host.app().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatBallView) return (FloatBallView) v;
        }
        return null;
    }

    static WindowManager.LayoutParams at(FloatBallView ball) {
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    static void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Finger down on the ball's corner, moved so the ball's corner ends at (x, y), then up. */
    static void drag(FloatBallView ball, int x, int y) {
        touch(ball, MotionEvent.ACTION_DOWN, 1, 1);
        touch(ball, MotionEvent.ACTION_MOVE, x + 1, y + 1);
        touch(ball, MotionEvent.ACTION_UP, x + 1, y + 1);
    }

    static void tap(FloatBallView ball) {
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_UP, 5, 5);
    }

    /** Taps the ball; the panel's page loads and FloatWebView defines the page's functions. */
    private void openPanel() {
        tap(ball());
        web = ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(demo, "guild_float_webview_page"));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Host.app()).clearNextStartedActivities();
    }

    /** The page calls fn(args): the function FloatWebView defined passes its arguments to JSInterface,
     *  which runs on the WebView's JavaBridge thread. */
    private void page(String fn, String... args) throws Exception {
        String def = null;
        for (String u : ((PageWebView) Shadow.extract(web)).loaded) {
            if (u.startsWith("javascript:function " + fn + "(")) def = u;
        }
        assertNotNull(fn + " is not defined", def);
        Matcher m = Pattern.compile("function \\w+\\(([^)]*)\\)\\{JSInterface\\.(\\w+)\\(([^)]*)\\);\\}").matcher(def);
        assertTrue(def, m.find());
        List<String> params = Arrays.asList(m.group(1).split(","));
        List<Object> values = new ArrayList<>();
        for (String a : m.group(3).isEmpty() ? new String[0] : m.group(3).split(",")) {
            assertTrue(a + " is not defined in " + def, params.contains(a));
            values.add(args[params.indexOf(a)]);
        }
        Object js = shadowOf(web).getJavascriptInterface("JSInterface");
        Method target = null;
        for (Method me : js.getClass().getMethods()) {
            if (me.getName().equals(m.group(2)) && me.getParameterCount() == values.size()
                    && me.isAnnotationPresent(JavascriptInterface.class)) target = me;
        }
        assertNotNull("JSInterface has no " + m.group(2) + " taking " + values.size(), target);
        if (bridge == null) {
            bridge = new HandlerThread("JavaBridge");
            bridge.start();
        }
        final Method call = target;
        FutureTask<Object> run = new FutureTask<>(() -> call.invoke(js, values.toArray()));
        new Handler(bridge.getLooper()).post(run);
        run.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }
}
