/*
 * Integer ids for payment channels; AlipayH5Activity treats 7 and 8 as scan-code mode and uses 6
 * for the Alipay intercept path.
 */
package cn.drabeto.sdk.pay.entity;

/**
 * 支持的支付方式
 */
public class PaymentId {

    /**
     * 微信
     */
    public static final int WEIXIN_ID = 5;
    /**
     * 支付宝
     */
    public static final int ALIPAY_ID = 6;
    public static final int WEIXIN_SCAN_CODE = 7;
    public static final int ALIPAY_SCAN_CODE = 8;

}
