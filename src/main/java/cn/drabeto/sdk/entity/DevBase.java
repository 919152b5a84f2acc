package cn.drabeto.sdk.entity;

public class DevBase {

	public static class DevEnv {
		// 0: 不显示logo栏
		public static int LOGO = 0;
		public static int LOGO_BAR = 0;
	}
}
