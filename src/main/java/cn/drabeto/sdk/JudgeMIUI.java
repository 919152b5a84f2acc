package cn.drabeto.sdk;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class JudgeMIUI {

	/**
	 * 是否为MIUI系统
	 */
	public static boolean isMIUI() {
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"));
		} catch (Exception e) {
			return false;
		}
	}
}
