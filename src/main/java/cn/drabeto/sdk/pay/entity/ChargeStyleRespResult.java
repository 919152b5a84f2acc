/*
 * Reply listing the charge methods along with help text; parseJson reads both from keys "a" and
 * "b" as plain strings, and buildJson returns null.
 */
package cn.drabeto.sdk.pay.entity;

import cn.drabeto.sdk.entity.JsonParseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值方式列表及帮助信息
 */
public class ChargeStyleRespResult implements JsonParseInterface {

    public static final String _helpInfo = "a";
    public static final String _chargeLists = "b";

    private String helpInfo;
    private String chargeLists;

    public String getHelpInfo() {
        return helpInfo;
    }

    public String getChargeLists() {
        return chargeLists;
    }

    /**
     * A missing or JSON-null key yields null, and a null argument leaves both fields unchanged.
     * chargeLists stays a raw string for callers to parse themselves.
     */
    @Override
    public void parseJson(JSONObject json) {
        if (json == null)
            return;
        try {
            helpInfo = json.isNull(_helpInfo) ? null : json.getString(_helpInfo);
            chargeLists = json.isNull(_chargeLists) ? null : json.getString(_chargeLists);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "ChargeStyleRespResult [helpInfo=" + helpInfo
                + ", chargeLists=" + chargeLists + "]";
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "ChargeStyleResp";
    }

}
