package cn.drabeto.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.configini.GuildConfigIni;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.stubs.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class FancyDemoTest {
    SdkServer server;

    /** The demo's start: the stand-in on the port of the manifest's API_URL, then FancyDemo. */
    @Before
    public void setUp() {
        Host.phone();
        server = SdkServer.start(8765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsLoginAndInitialisesTheSdk() {
        FancyDemo demo = Host.startDemo();

        Button login = demo.findViewById(ResUtil.getId(demo, "testLoginModuleBtn"));
        assertEquals("登录", login.getText().toString());
        assertEquals(View.GONE, demo.findViewById(ResUtil.getId(demo, "guild_demo_pay")).getVisibility());
        assertEquals("001", GuildConfigIni.getParams().get("channelid"));
        assertEquals("1001", GuildConfigIni.getParams().get("gameid"));
        assertEquals("fancy_demo_key_001", GuildBaseInfo.login_key);
        assertEquals("fancy_demo_key_001",
                demo.getSharedPreferences("qdz_sdk", Context.MODE_PRIVATE).getString("login_key", null));
    }
}
