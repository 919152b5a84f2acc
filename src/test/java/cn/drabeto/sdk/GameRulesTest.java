package cn.drabeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.ta.utdid2.b.a.c;
import com.ta.utdid2.b.a.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.StringUtils;
import cn.drabeto.sdk.openwebview.OpenWebView;

/** The rules the game's other calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    @Before
    public void setUp() {
        Host.phone();
    }

    @Test
    public void webViewUrlJoinsTheParamsAndSkipsNullOnes() {
        FancyDemo demo = Host.startDemo();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("skip", null);
        params.put("b", "x y");
        assertEquals("http://h/p?a=1&b=x y", loadedUrl(demo, params));
        assertEquals("http://h/p", loadedUrl(demo, new LinkedHashMap<>()));
        assertEquals("http://h/p", loadedUrl(demo, null));
    }

    @Test
    public void roleNamesLoseTheSymbolsThatBreakTheRequestBody() {
        assertEquals("saddayme     ", StringUtils.filterSpecialSymbols("sad&day\\me '< > # @ "));
        assertEquals("龙骑士_01", StringUtils.filterSpecialSymbols("\"龙骑士\"_{01}[%^|`~=]"));
        assertEquals("", StringUtils.filterSpecialSymbols(null));
    }

    @Test
    public void utdidStoreTakesTheNewerCopyWhenTheyDiffer() {
        c store = new c(Host.app(), "utdid_test", "utdid_prefs", false, false);
        store.putString("utdid", "local");
        store.commit();

        sdCopy().a().a("utdid", "sd-newer").a("t", System.currentTimeMillis() + 60000).commit();
        assertEquals("sd-newer", new c(Host.app(), "utdid_test", "utdid_prefs", false, false).getString("utdid"));
        assertEquals("sd-newer", prefs().getString("utdid", null));

        prefs().edit().putString("utdid", "local-newer").putLong("t", System.currentTimeMillis() + 120000).commit();
        sdCopy().a().a("utdid", "sd-older").commit();
        assertEquals("local-newer", new c(Host.app(), "utdid_test", "utdid_prefs", false, false).getString("utdid"));
        assertEquals("local-newer", sdCopy().getString("utdid", null));
    }

    private static com.ta.utdid2.b.a.b sdCopy() {
        return new d(Environment.getExternalStorageDirectory() + "/utdid_test").a("utdid_prefs", 0);
    }

    private static android.content.SharedPreferences prefs() {
        return Host.app().getSharedPreferences("utdid_prefs", Context.MODE_PRIVATE);
    }

    /** FancyManager.showWebView → the started OpenWebView → the URL its WebView loads. */
    private static String loadedUrl(FancyDemo demo, Map<String, String> params) {
        FancyManager.getInstance().showWebView(demo, "http://h/p", params);
        Intent started = shadowOf(demo).getNextStartedActivity();
        OpenWebView page = Robolectric.buildActivity(OpenWebView.class, started).setup().get();
        WebView web = page.findViewById(ResUtil.getId(page, "web_show_view"));
        return shadowOf(web).getLastLoadedUrl();
    }
}
