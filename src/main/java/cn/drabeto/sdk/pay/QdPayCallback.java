package cn.drabeto.sdk.pay;

import cn.drabeto.sdk.pay.entity.PayCallbackInfo;

/**
 * Receives the pay result after the user dismisses the success dialog.
 */
public interface QdPayCallback {
	void onPayFinish(PayCallbackInfo result);
}
