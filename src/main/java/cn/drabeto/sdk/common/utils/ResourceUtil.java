/*
 * Returns the text of a string resource by ID through Context.getString.
 */
package cn.drabeto.sdk.common.utils;

import android.content.Context;

public class ResourceUtil {
	
	public static String getStringFromRes(Context context, int res) {
		return context.getString(res);
	}
	
}
