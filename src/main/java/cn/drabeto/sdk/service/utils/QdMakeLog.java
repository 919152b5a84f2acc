/*
 * Wraps android.util.Log at five levels under one fixed tag, putting the caller's TAG in brackets
 * before the message so all SDK output can be filtered together, e.g. d("X", "hi") logs "[X] hi".
 */
package cn.drabeto.sdk.service.utils;

import android.util.Log;

public class QdMakeLog {
    public static void d(String TAG, String message) {
        Log.d("QdsdkWebus", "[" + TAG + "] " + message);
    }

    public static void w(String TAG, String message) {
        Log.w("QdsdkWebus", "[" + TAG + "] " + message);
    }

    public static void e(String TAG, String message) {
        Log.e("QdsdkWebus", "[" + TAG + "] " + message);
    }

    public static void i(String TAG, String message) {
        Log.i("QdsdkWebus", "[" + TAG + "] " + message);
    }

    public static void v(String TAG, String message) {
        Log.v("QdsdkWebus", "[" + TAG + "] " + message);
    }
}
