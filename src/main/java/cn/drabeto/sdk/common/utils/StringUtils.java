package cn.drabeto.sdk.common.utils;

public class StringUtils {

	/**
	 * 去掉会破坏请求体的特殊符号
	 */
	public static String filterSpecialSymbols(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("[\"'\\\\&<>#@{}\\[\\]%^|`~=]", "");
	}
}
