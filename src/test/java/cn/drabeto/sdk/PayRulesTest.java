package cn.drabeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cn.drabeto.sdk.pay.entity.CpPaymentEntity;
import cn.drabeto.sdk.stubs.SdkServer;
import cn.drabeto.sdk.utils.MoneyDiscountHelper;

/** The rules the payment jobs rest on: the discount and what orderCreate sends. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
    SdkServer server;

    @Before public void setUp() throws Exception {
        Host.phone();
        server = SdkServer.start(0);
        Host.apiUrl("http://127.0.0.1:" + server.port());
    }

    @After public void tearDown() { server.stop(); }

    @Test public void discountMoneyFollowsTheGameDiscountOfTheLogin() throws Exception {
        CpPaymentEntity entity = new CpPaymentEntity();
        entity.setMoney(600);
        assertFalse(MoneyDiscountHelper.needDiscount(Host.app()));
        assertEquals(600f, entity.getDiscountMoney(Host.app()), 0f);
        MoneyDiscountHelper.applyDiscountValue(Host.app(), new JSONObject("{\"game_discount\":80}"));
        assertTrue(MoneyDiscountHelper.needDiscount(Host.app()));
        assertEquals(480f, entity.getDiscountMoney(Host.app()), 0f);
        MoneyDiscountHelper.applyDiscountValue(Host.app(), new JSONObject("{\"game_discount\":\"75\"}"));
        assertEquals(450f, entity.getDiscountMoney(Host.app()), 0f);
        entity.setMoney(999);
        assertEquals(749.25f, entity.getDiscountMoney(Host.app()), 0f);
        MoneyDiscountHelper.applyDiscountValue(Host.app(), new JSONObject("{}"));   // a login without discount
        assertFalse(MoneyDiscountHelper.needDiscount(Host.app()));
        assertEquals(999f, entity.getDiscountMoney(Host.app()), 0f);
        MoneyDiscountHelper.applyDiscountValue(Host.app(), new JSONObject("{\"game_discount\":80}"));
        MoneyDiscountHelper.applyDiscountValue(Host.app(), new JSONObject("{\"game_discount\":\"\"}"));   // sent empty: no discount
        assertFalse(MoneyDiscountHelper.needDiscount(Host.app()));
    }

    @Test public void moneyIsRoundedHalfUp() throws Exception {
        assertEquals(0.13f, MoneyDiscountHelper.roundDecimalScale(0.125f, 2), 0f);
        assertEquals(2.35f, MoneyDiscountHelper.roundDecimalScale(2.345f, 2), 0f);
        assertEquals(4.8f, MoneyDiscountHelper.roundDecimalScale(4.75f, 1), 0f);
        MoneyDiscountHelper.applyDiscountValue(Host.app(), new JSONObject().put("game_discount", 85));
        assertEquals(8.49f, MoneyDiscountHelper.calculateMoneyAfterDiscount(Host.app(), 9.99f), 0f);
    }

    @Test public void orderCreateSendsDiscountedAndRealMoneyTheGamesOrderAndRole() throws Exception {
        server.setPolicy("game_discount", "80");
        FancyDemo demo = PayTest.loggedInDemo(server);
        FancyManager.getInstance().pay(demo, "0", 600, "月卡", "CP-600", "x=1&y<2>", r -> { });
        PayTest.confirm(PayTest.payScreen(), 0);
        Map<String, String> o = server.orders().get(0);
        assertEquals("480", o.get("money"));
        assertEquals("600", o.get("real_money"));
        assertEquals("CP-600", o.get("cp_order"));
        assertEquals("x1y2", o.get("cp_data"));
        assertEquals("月卡", o.get("desc"));
        assertEquals("6", o.get("payment_type"));
        assertEquals(server.account("player01").get("id"), o.get("user_id"));
        assertEquals("player01", o.get("user_name"));
        assertEquals("1001", o.get("game_id"));
        // the role the demo reported after login (FancyDemo's rolestatis), special symbols filtered
        assertEquals("2", o.get("server_id"));
        assertEquals("12321", o.get("role_id"));
        assertEquals("saddayme     ", o.get("role_name"));

        MoneyDiscountHelper.applyDiscountValue(demo, new JSONObject("{}"));
        FancyManager.getInstance().pay(demo, "0", 600, "月卡", "CP-601", "", r -> { });
        PayTest.confirm(PayTest.payScreen(), 2);
        Map<String, String> plain = server.orders().get(1);
        assertEquals("600", plain.get("money"));
        assertEquals("600", plain.get("real_money"));
        assertEquals("5", plain.get("payment_type"));
    }
}
