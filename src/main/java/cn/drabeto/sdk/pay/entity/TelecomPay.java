/*
 * Holds one telecom payment item and converts it to and from a JSON object whose keys are the
 * single letters "a" to "f". parseJson and buildJson use the same key constants, so an object
 * built by one reads back through the other, and toString gives a one-line readable dump.
 */
package cn.drabeto.sdk.pay.entity;

import cn.drabeto.sdk.entity.JsonParseInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class TelecomPay implements JsonParseInterface {
    /**
     * Wire key names for each field; changing one stops data written with the old key from
     * parsing.
     */
    private final String _propsId = "a";
    private final String _propsName = "b";
    private final String _payCode = "c";
    private final String _supportQuota = "d";
    private final String _money = "e";
    private final String _transId = "f";
    public String propsId = "";
    public String propsName = "";
    public String payCode = "";
    /**
     * Integer.MIN_VALUE marks "not set" and is also the fallback parseJson uses when key "d" is
     * absent or not a number.
     */
    public int supportQuota = Integer.MIN_VALUE;
    public double money = 0;
    public String transId = "";

    public void parseJson(JSONObject jsonObject) {
        // A null object leaves every field at its current value.
        if (jsonObject == null) {
            return;
        }
        // Any key absent from the object resets its field to the default, not to the previous
        // value.
        propsId = jsonObject.optString(_propsId, "");
        propsName = jsonObject.optString(_propsName, "");
        payCode = jsonObject.optString(_payCode, "");
        supportQuota = jsonObject.optInt(_supportQuota, Integer.MIN_VALUE);
        money = jsonObject.optDouble(_money, 0);
        transId = jsonObject.optString(_transId, "");
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("propsId=").append(propsId)
              .append(",propsName=").append(propsName)
              .append(",payCode=").append(payCode)
              .append(",supportQuota=").append(supportQuota)
              .append(",money=").append(money)
              .append(",transId=").append(transId).append("\n");

        return buffer.toString();
    }

    public JSONObject buildJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(_propsId, propsId);

            jsonObject.put(_propsName, propsName);

            jsonObject.put(_payCode, payCode);

            jsonObject.put(_supportQuota, supportQuota);

            jsonObject.put(_money, money);

            jsonObject.put(_transId, transId);

            // Returned only if every put succeeded; on JSONException the method falls through and
            // returns null.
            return jsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getShortName() {
        return "TelecomPay";
    }
}
