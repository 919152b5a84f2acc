/*
 * Stores the latest Context in a static field; the single instance is built lazily, from the
 * context given on first call.
 */
package cn.drabeto.sdk.login.utils;

import android.content.Context;

public class Req {
    public static Context context;

    private Req(Context context) {
        Req.context = context;
    }

    public static Req getInstance(Context context) {
        Req.context = context;
        return ReqHolder.instance;
    }

    private static class ReqHolder {
        private static Req instance = new Req(Req.context);
    }
}
