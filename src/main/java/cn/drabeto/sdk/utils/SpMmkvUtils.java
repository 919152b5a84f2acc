/*
 * Key-value helpers on a private SharedPreferences file named "mmkv"; init does nothing, so the
 * helpers work without calling it. Missing keys read as "" or 0, which is why a KEY_DISCOUNT of 0
 * means no discount. String writes and removals use commit, which waits for the disk write. Int
 * writes use apply, which returns before the disk write, though later reads in the same process
 * see the new value at once.
 */
package cn.drabeto.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpMmkvUtils {


    public static final String KEY_VERTICAL_ORIENTATION = "key_vertical_orientation";

    //是否悬浮显示
    public static final String KEY_FLOAT_DISPLAY = "key_float_display";

    //https请求的固定url
    public static final String KEY_HTTPS_FLOAT_URL = "KEY_HTTPS_FLOAT_URL";

    //  手机打折信息标识
    public static final String KEY_DISCOUNT = "KEY_DISCOUNT";

    public static void init(Context context) {
    }

    public static void putValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("mmkv",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("mmkv",Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void putIntValue(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences("mmkv",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static int getIntValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("mmkv",Context.MODE_PRIVATE);
        // Default 0 doubles as "never set" for every int key.
        return sp.getInt(key, 0);
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("mmkv",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.commit();
    }
}
