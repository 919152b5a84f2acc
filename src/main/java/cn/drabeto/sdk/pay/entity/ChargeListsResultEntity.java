/*
 * One charge-list entry: payment channel id and name, props id, amount, description, ext and
 * title, all set through setters. buildJson returns null and parseJson does nothing, so the JSON
 * methods carry no data and only getShortName yields a value.
 */
package cn.drabeto.sdk.pay.entity;

import cn.drabeto.sdk.entity.JsonParseInterface;

import org.json.JSONObject;

/**
 * 充值列表项
 */
public class ChargeListsResultEntity implements JsonParseInterface {

    private int paymentId;// 支付渠道
    private String paymentName;
    private String propsId;
    /**
     * Held as a float whichever setMoney overload is used.
     */
    private float money;// 充值金额
    private String item_desc;
    private String ext;
    private String title ;



    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public int getPaymentId() {
        return paymentId;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public String getPropsId() {
        return propsId;
    }

    public void setPropsId(String propsId) {
        this.propsId = propsId;
    }


    public float getMoney() {
        return money;
    }

    /**
     * The int is widened to float, which is exact up to 16 777 216; larger values round to the
     * nearest representable float.
     */
    public void setMoney(int money) {
        this.money = money;
    }

    public void setMoney(float money) {
        this.money = money;
    }
    public String getItem_desc() {
        return item_desc;
    }

    public void setItem_desc(String item_desc) {
        this.item_desc = item_desc;
    }


    public String getExt() {
        return ext;
    }


    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Returns an empty string rather than the fields, so logging an entry shows none of its
     * content.
     */
    @Override
    public String toString() {
        return "";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "chargeLists";
    }

    @Override
    public void parseJson(JSONObject json) {

    }

}
