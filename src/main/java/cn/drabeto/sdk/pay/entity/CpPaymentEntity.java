/*
 * Payment request data for one purchase: props id, title, description, amount, ext and cpData.
 * getDiscountMoney returns the amount after MoneyDiscountHelper's discount when that helper says
 * one applies, and the raw amount otherwise; AlipayView sends both forms.
 */
package cn.drabeto.sdk.pay.entity;

import android.content.Context;

import cn.drabeto.sdk.utils.MoneyDiscountHelper;

public class CpPaymentEntity {
    private String propsId;
    private String titleStr;
    private String item_desc;
    private float money;// 充值金额
    private String ext;
    private String cpData;


    public String getPropsId() {
        return propsId;
    }

    public void setPropsId(String propsId) {
        this.propsId = propsId;
    }


    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public float getMoney() {
        return money;
    }
    /**
     * Both the discount check and the calculation need a Context and are delegated to
     * MoneyDiscountHelper; with no discount the result equals getMoney().
     */
    public float getDiscountMoney(Context context) {
        boolean needDiscount = MoneyDiscountHelper.needDiscount(context);
        if(needDiscount){

            return  MoneyDiscountHelper.calculateMoneyAfterDiscount(context ,money);
        }
        return money;
    }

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

    public String getCpData() {
        return cpData;
    }

    public void setCpData(String cpData) {
        this.cpData = cpData;
    }

}
