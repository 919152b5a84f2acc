package cn.drabeto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.drabeto.sdk.common.utils.NetworkImpl;
import cn.drabeto.sdk.configini.GuildConfigIni;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.floatwindow.FloatWindowService;
import cn.drabeto.sdk.floatwindow.MyWindowManager;
import cn.drabeto.sdk.login.LoginViewActivity;
import cn.drabeto.sdk.login.QdLoginCallback;
import cn.drabeto.sdk.login.utils.DBHelper;
import cn.drabeto.sdk.openwebview.OpenWebView;
import cn.drabeto.sdk.pay.GuildPayActivity;
import cn.drabeto.sdk.pay.QdPayCallback;
import cn.drabeto.sdk.service.QdServiceSdk;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.SpMmkvUtils;
import cn.drabeto.sdk.utils.TipMessSingle;

import java.util.Map;
import java.util.Timer;

public class FancyManager {

    public static final String SERVER_ID = "serverId";
    public static final String SERVER_NAME = "serverName";
    public static final String ROLE_ID = "roleId";
    public static final String ROLE_NAME = "rolename";
    public static final String ROLE_LEVEL = "roleLevel";
    public QdServiceSdk serviceSDK;
    public QdRegisterCallback registerCallback = null;
    private Context mContext;
    private Timer mTimer = new Timer();
    private DBHelper dbHelper;
    private Intent mFubiaoIntent = null;
    private static Handler statichandle;


    public static FancyManager getInstance() {
        return QdSdkManagerHolder.instance;
    }

    public void pay(Context cxt, String paytype, int payCost,
                    String coinName, String orderID, String extString,
                    QdPayCallback paymentCallback) {
        if (!NetworkImpl.isNetworkConnected(cxt)) {
            Toast.makeText(cxt, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG)
                    .show();
        } else {
            GuildPayActivity.start(cxt, paytype, payCost, coinName, orderID, extString, paymentCallback);
        }
    }

    public void login(Activity activity, QdLoginCallback mcallback) {
        Log.e("managerlogin", "managerlogin");
        if (activity == null || mcallback == null) {
            Toast.makeText(activity, "登录入参不能为空", Toast.LENGTH_LONG).show();
            throw new IllegalArgumentException("only MATCH_PARENT is supported.");
        } else {
            LoginViewActivity.start(activity, mcallback);
        }
    }

    public void logout(Context context) {
        if (statichandle != null) {
            statichandle.sendEmptyMessage(0);
            CommMessage.currentUserName = "";
            CommMessage.currentPassword = "";
            CommMessage.havedlogin = false;
            hideFloat(context);
            Log.e("qdsdkmanagerlogout", "qdsdkmanagerlogout");
        }
    }

    public void setLogoutListen(Handler handler, Context context) {
        if (handler == null) {
            Toast.makeText(context, "注销对象不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        statichandle = handler;
        return;
    }

    public void init(Context context, String gameID, String qdKey, QdRegisterCallback cb) {
        GuildConfigIni.initParams();
        GuildConfigIni.setParams("gameid", gameID);
        GuildConfigIni.setParams("loginkey", qdKey);
        Map<String, String> params = GuildConfigIni.getParams();
        String channleID = params.get("channelid");
        if (channleID.length() == 3 && channleID.charAt(0) == '0') {
            channleID = channleID.substring(1);
            if (channleID.charAt(0) == '0') {
                channleID = channleID.substring(1);
            }
        }
        initPublic(context, gameID, channleID, qdKey, cb);
        mContext = context;
    }

    public void initWithChannelId(Context context, String gameID, String channleID, String qdKey, QdRegisterCallback cb) {
        GuildConfigIni.initParams();
        GuildConfigIni.setParams("gameid", gameID);
        GuildConfigIni.setParams("channelid", channleID);
        GuildConfigIni.setParams("loginkey", qdKey);
        initPublic(context, gameID, channleID, qdKey, cb);
        mContext = context;
    }


    private void initPublic(final Context context, String gameId, String channelId, String qdKey, QdRegisterCallback cb) {
        GuildBaseInfo.getInstance().init(context, gameId, channelId, qdKey);
        CommMessage.setMacFile(context.getPackageName());

        serviceSDK = new QdServiceSdk();
        serviceSDK.initCore(context, gameId, channelId);
        dbHelper = DBHelper.getInstance(context);
        registerCallback = cb;
        FloatWindowService.AppContent = context;

        SpMmkvUtils.init(context);
    }

    public void rolestatis(Context context, Bundle p, String layout) {
        CommMessage.mapRoleInformation.put(SERVER_ID, p.getString(SERVER_ID));
        CommMessage.mapRoleInformation.put(SERVER_NAME, p.getString(SERVER_NAME));
        CommMessage.mapRoleInformation.put(ROLE_ID, p.getString(ROLE_ID));
        CommMessage.mapRoleInformation.put(ROLE_NAME, p.getString(ROLE_NAME));
        p.putString("type", layout);

        RoleStatis.sendStatis(context, p);
    }

    public void Ondestroy() {
        FloatWindowService.canopenfloat = false;
        statichandle = null;
    }

    public void onResume(Context mcontext) {
        Log.e("qdsdkmanagerresume", "qdsdkmanagerresume");
        FloatWindowService.canopenfloat = true;

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addDataScheme("package");
    }

    public void onPause(Context mcontext) {
        FloatWindowService.canopenfloat = false;
    }


    public String getCmCertStatus() {
        return CommMessage.getCmCert();
    }

    public void showWebView(Context cxt, String wvUrl, Map<String, String> params) {
        Log.d("CommMessage", "OpenWebView:" + wvUrl
                + ",params:" + (params == null ? "" : params.toString()));
        if (!NetworkImpl.isNetworkConnected(cxt)) {
            Toast.makeText(cxt, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG)
                    .show();
        } else {
            OpenWebView.start(cxt, wvUrl, params);
        }

    }


    public void CallRegister(int result, String msg) {
        if (registerCallback != null) {

            registerCallback.callback(result, msg);
        }
    }

    public void closeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private static class QdSdkManagerHolder {
        private static FancyManager instance = new FancyManager();
    }

    public void showFloat(Context cxt) {

        if (mFubiaoIntent != null) {
            Log.e("floaterror", "mFubiaoIntent is null");
            return;
        }

        if (cxt == null) {
            Log.e("floaterror", "showFloat cxt is null");
            return;
        }
        mFubiaoIntent = new Intent(cxt.getApplicationContext(), FloatWindowService.class);
        FloatWindowService.canopenfloat = true;
        cxt.startService(mFubiaoIntent);
        FloatWindowService.isshowflat = false;
        return;
    }

    public void hideFloat(Context cxt) {
        if (mFubiaoIntent == null) {
            return;
        }
        if (cxt == null) {
            Log.e("floaterror", "showFloat cxt is null");
            return;
        }
        cxt.getApplicationContext().stopService(mFubiaoIntent);
        MyWindowManager.removefloatWindow(cxt.getApplicationContext());
        FloatWindowService.canopenfloat = false;

        mFubiaoIntent = null;
    }

    public void setVerticalOrientation() {

        SpMmkvUtils.putValue(mContext, SpMmkvUtils.KEY_VERTICAL_ORIENTATION, "key_vertical_orientation");
        Log.d("FancyManager", "FancyManager setVerticalOrientation ORIENTATION");
    }
}
