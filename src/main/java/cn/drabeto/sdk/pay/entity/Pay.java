/*
 * Pay order payload. buildJson writes role, role id, server, server id, money, payment id and
 * callback info under keys "a" to "g". parseJson does nothing, and only the payment id has a
 * getter.
 */
package cn.drabeto.sdk.pay.entity;

import cn.drabeto.sdk.entity.JsonParseInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay implements JsonParseInterface {

    public static final String _role = "a";
    public static final String _roleId = "b";
    public static final String _server = "c";
    public static final String _serverId = "d";
    public static final String _money = "e";
    public static final String _paymentId = "f";
    public static final String _callBackInfo = "g";

    private String role;
    private String roleId;
    private String server;
    private String serverId;
    private double money;
    private int paymentId;
    private String callBackInfo;

    private String uid;
    private String channel_id;
    private String plat_user_name;
    private String game_id;

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    public void setCallBackInfo(String callBackInfo) {
        this.callBackInfo = callBackInfo;
    }

    public int getPaymentId() {
        return paymentId;
    }

    /**
     * Null string fields are dropped. JSONObject.put throws for a NaN or infinite money value, in
     * which case the method logs and returns null.
     */
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(_role, role);
            json.put(_roleId, roleId);
            json.put(_server, server);
            json.put(_serverId, serverId);
            json.put(_money, money);
            json.put(_paymentId, paymentId);
            json.put(_callBackInfo, callBackInfo);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getShortName() {
        return "Pay";
    }

    @Override
    public void parseJson(JSONObject json) {

    }
}
