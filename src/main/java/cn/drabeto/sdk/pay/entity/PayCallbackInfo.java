package cn.drabeto.sdk.pay.entity;

/**
 * 支付结果, 回调给游戏
 */
public class PayCallbackInfo {
	public int statusCode;
	public double money;
	public String desc;

	@Override
	public String toString() {
		return "PayCallbackInfo{statusCode=" + statusCode + ", money=" + money + ", desc=" + desc + "}";
	}
}
