package cn.drabeto.sdk.config;

/**
 * 登录过程共享的值
 */
public class GlobalConfig {
	public static String ticket;
	public static String stime;
	public static String sUid;
	public static int sRegCard;
	public static int sBind;
}
