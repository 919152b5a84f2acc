package cn.drabeto.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.utils.HttpReq;

import java.util.Map;

public class RoleStatis {

    private static final int REQ_TIME = 10088;

    public static final String AC_ENTER_GAME = "enter";
    public static final String AC_CREATE_ROLE = "roleCreate";
    public static final String AC_ROLE_LEVEL_UP = "roleLevelUp";
    public static final String AC_USER_PAY = "user_pay";

    static void sendStatis(final Context context, final Bundle bundle) {
        final Handler reqHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == REQ_TIME) {
                    final Map<String, String> mapStatis = GuildBaseInfo.getInstance().getStatisParamGuild(context, bundle, "get_role_sdk");
                    Thread doStatis = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String rst = HttpReq.doGuildRequest(mapStatis);
                            Log.d("doRoleStatisRequestmap", mapStatis.toString());
                            Log.d("doRoleStatisRequestrst", rst);
                        }
                    });

                    doStatis.start();

                }
            }
        };

        // fetch the time off the calling thread, then hand it to the handler
        Thread timer = new Thread() {
            @Override
            public void run() {
                String time = GuildBaseInfo.getTime(context);
                Message msg = new Message();
                msg.obj = time;
                msg.what = REQ_TIME;
                reqHandler.sendMessage(msg);
            }
        };

        timer.start();
    }
}
