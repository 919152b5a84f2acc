/*
 * Payment outcome record: channel id, order id, status code, result code and description, set
 * through setters and written by buildJson under keys "a" to "e". toString gives a one-line form
 * for logs, and parseJson does nothing.
 */
package cn.drabeto.sdk.pay.entity;

import cn.drabeto.sdk.entity.JsonParseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值结果
 */
public class ChargeResult implements JsonParseInterface {

    /**
     * Public key constants, so code reading this JSON can use the same names.
     */
    public static final String _paymentId = "a";
    public static final String _orderId = "b";
    public static final String _statusCode = "c";// 状态码
    public static final String _resultCode = "d";// 结果码
    public static final String _desc = "e";// 结果说明

    private int paymentId;// 支付渠道
    private String orderId;
    private String statusCode;
    private String resultCode;
    private String desc;

    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * paymentId is always written, as 0 if never set, while null string fields are left out
     * because put with null removes the key; returns null on JSONException.
     */
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(_paymentId, paymentId);
            json.put(_orderId, orderId);
            json.put(_statusCode, statusCode);
            json.put(_resultCode, resultCode);
            json.put(_desc, desc);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For example "(paymentId=6,orderId=abc,statusCode=null,resultCode=null,desc=null)" when only
     * the id and order are set.
     */
    @Override
    public String toString() {
        return "(paymentId=" + paymentId + "," + "orderId=" + orderId
                + "," + "statusCode=" + statusCode + ","
                + "resultCode=" + resultCode + "," + "desc=" + desc + ")";
    }

    @Override
    public String getShortName() {
        return "ChargeResult";
    }

    @Override
    public void parseJson(JSONObject json) {

    }

}
