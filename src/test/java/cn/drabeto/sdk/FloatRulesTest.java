package cn.drabeto.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.floatwindow.FloatBallView;
import cn.drabeto.sdk.floatwindow.FloatWindowService;
import cn.drabeto.sdk.floatwindow.MyWindowManager;
import cn.drabeto.sdk.utils.SpMmkvUtils;
import cn.drabeto.sdk.utils.TipMessSingle;

/** The rules the ball rests on: the edge it slides to, what a tap opens. Screen 320 x 470 px, ball 50 x 50 px. */
@RunWith(RobolectricTestRunner.class)
public class FloatRulesTest {
    FancyDemo demo;

    @Before public void setUp() {
        Host.phone();
        demo = Host.startDemo();
        FloatWindowService.canopenfloat = true;
    }

    @After public void tearDown() {
        MyWindowManager.removefloatWindow(demo);
        MyWindowManager.turnWindowParams = null;
        FloatWindowService.canopenfloat = false;
    }

    /** A new ball, dragged so its corner is at (x, y), once it has slid. */
    private FloatBallView slid(int x, int y, int edgeX, int edgeY) throws Exception {
        MyWindowManager.removefloatWindow(demo);
        MyWindowManager.turnWindowParams = null;
        MyWindowManager.createSmallWindow(demo);
        FloatBallView ball = FloatTest.ball();
        FloatTest.drag(ball, x, y);
        Host.waitFor(() -> FloatTest.at(ball).x == edgeX && FloatTest.at(ball).y == edgeY);
        return ball;
    }

    @Test public void ballSlidesToTheNearestOfLeftRightAndBottom() throws Exception {
        slid(40, 200, -33, 200);     // left 40, right 230, bottom 220
        slid(130, 400, 130, 454);    // left 130, right 140, bottom 20
        slid(200, 10, 304, 10);      // near the top: top is no edge, the nearer side is (right 70)
    }

    @Test public void tapWithoutNetworkShowsTheToastAndKeepsTheBall() {
        MyWindowManager.createSmallWindow(demo);
        Host.offline();
        FloatTest.tap(FloatTest.ball());
        assertEquals(TipMessSingle.ten_networkerr, ShadowToast.getTextOfLatestToast());
        assertNotNull(FloatTest.ball());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test public void aTapThatMovesAFewPixelsStillOpensThePanel() {
        MyWindowManager.createSmallWindow(demo);
        FloatBallView ball = FloatTest.ball();
        FloatTest.touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        FloatTest.touch(ball, MotionEvent.ACTION_MOVE, 8, 8);
        FloatTest.touch(ball, MotionEvent.ACTION_UP, 8, 8);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(FloatTest.ball());
    }

    @Test public void aGameWithoutAnIconInItsManifestStillGetsTheBall() {
        shadowOf(demo.getPackageManager()).getInternalMutablePackageInfo(demo.getPackageName())
                .applicationInfo.metaData.remove("ICON");
        MyWindowManager.createSmallWindow(demo);
        assertNotNull(FloatTest.ball());
    }

    @Test public void httpsApiOpensTheStoredFloatUrlVerbatim() throws Exception {
        Host.apiUrl("https://127.0.0.1:8765");
        SpMmkvUtils.putValue(demo, SpMmkvUtils.KEY_HTTPS_FLOAT_URL, "https://h5.example/float?from=login");
        MyWindowManager.createSmallWindow(demo);
        FloatTest.tap(FloatTest.ball());
        WebView page = ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(demo, "guild_float_webview_page"));
        assertEquals("https://h5.example/float?from=login", shadowOf(page).getLastLoadedUrl());
    }
}
