package cn.drabeto.sdk.common.utils;

import android.util.Log;

public class Logger {

	private static final String TAG = "FancySdk";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void print_red(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void print_red(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
