package cn.drabeto.sdk.common.utils;

import android.text.TextUtils;
import android.util.Pair;

import cn.drabeto.sdk.login.utils.MobileSignHelper;

public class DevUtil {

	/**
	 * 旧版SDK留在设备上的账号密码, 没有时返回 null
	 */
	public static Pair<String, String> getAccountFromSDcard_old() {
		String user = MobileSignHelper.getValueForKey("username");
		String password = MobileSignHelper.getValueForKey("password");
		if (TextUtils.isEmpty(user)) {
			return null;
		}
		return new Pair<String, String>(user, password);
	}
}
