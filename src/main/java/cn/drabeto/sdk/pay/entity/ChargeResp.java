/*
 * Reply to creating a charge order. parseJson reads an order id and one payload string per payment
 * channel from the one-letter keys "a" to "h", and the getters expose them. buildJson returns
 * null, so the class is only read from JSON.
 */
package cn.drabeto.sdk.pay.entity;

import cn.drabeto.sdk.entity.JsonParseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值下单返回信息
 */
public class ChargeResp implements JsonParseInterface {

    private String orderId;
    /**
     * JSON key for orderId; the keys run from "a" to "h" in declaration order, each below the
     * field it fills.
     */
    private final String _orderId = "a";

    private String alipayConfigStr;
    private final String _alipayConfigStr = "b";

    private String tenpayToken;
    private final String _tenpayToken = "c";

    private String tenpayReqStr;
    private final String _tenpayReqStr = "d";

    private String weixinPayInfo;
    private final String _weixinPayInfo = "e";

    private String unionPayTn;
    private final String _unionPayTn = "f";

    private String yeePayCardPaystr;
    private final String _yeePayCardPaystr = "g";

    private String yeeFastPayStr;
    private final String _yeeFastPayStr = "h";


    public String getOrderId() {
        return orderId;
    }


    public String getAlipayConfigStr() {
        return alipayConfigStr;
    }

    public String getTenpayToken() {
        return tenpayToken;
    }

    public String getTenpayReqStr() {
        return tenpayReqStr;
    }

    public String getWeixinPayInfo() {
        return weixinPayInfo;
    }

    public String getUnionPayTn() {
        return unionPayTn;
    }

    public String getYeePayCardPaystr() {
        return yeePayCardPaystr;
    }

    public String getYeeFastPayStr() {
        return yeeFastPayStr;
    }


    @Override
    public void parseJson(JSONObject jobj) {
        // A null object leaves every field at its earlier value.
        if (jobj == null)
            return;
        try {
            // A missing or JSON-null order id becomes "", while every other missing field becomes
            // null. A JSONException stops at the failing key and is only logged, and the later
            // fields keep their earlier values.
            orderId = jobj.isNull(_orderId) ? "" : jobj.getString(_orderId);
            alipayConfigStr = jobj.isNull(_alipayConfigStr) ? null : jobj.getString(_alipayConfigStr);
            tenpayToken = jobj.isNull(_tenpayToken) ? null : jobj.getString(_tenpayToken);
            tenpayReqStr = jobj.isNull(_tenpayReqStr) ? null : jobj.getString(_tenpayReqStr);
            weixinPayInfo = jobj.isNull(_weixinPayInfo) ? null : jobj.getString(_weixinPayInfo);
            unionPayTn = jobj.isNull(_unionPayTn) ? null : jobj.getString(_unionPayTn);
            yeePayCardPaystr = jobj.isNull(_yeePayCardPaystr) ? null : jobj.getString(_yeePayCardPaystr);
            yeeFastPayStr = jobj.isNull(_yeeFastPayStr) ? null : jobj.getString(_yeeFastPayStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public JSONObject buildJson() {
        return null;
    }


    @Override
    public String getShortName() {
        return "ChargeResp";
    }

}
