/*
 * Shows short toasts and remembers the last chosen payment method id in private shared
 * preferences, which the payment list reads back when it opens.
 */
package cn.drabeto.sdk.pay.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class PayUtil {
	private static String CMGE_PAY = "guild_pay";
	private static String LAST_PAY_ID = "guild_pay";
	
	public static void toast(Context context, String msg) {
		Toast msgToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		msgToast.show();
	}
	
	public static int getLastPaymentID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CMGE_PAY, Context.MODE_PRIVATE);
		// Returns 1 when no id has been saved yet.
		return sp.getInt(LAST_PAY_ID, 1);
	}
	
	public static void putLastPaymentId(Context context, int paymentId) {
		SharedPreferences sp = context.getSharedPreferences(CMGE_PAY, Context.MODE_PRIVATE);
		// commit() writes synchronously, so the value is stored before this returns.
		sp.edit().putInt(LAST_PAY_ID, paymentId).commit();
	}
}
