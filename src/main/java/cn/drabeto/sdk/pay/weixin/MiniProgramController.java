/*
 * Launches a WeChat mini program through the WeChat open SDK. init creates and registers the
 * IWXAPI handle and keeps it registered. callMiniProgram builds a launch request and sends it
 * through that same handle.
 */
package cn.drabeto.sdk.pay.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MiniProgramController {
    private IWXAPI iwxapi;

    public void init(Context context,String app_id){
        iwxapi = WXAPIFactory.createWXAPI(context,app_id, true);
        iwxapi.registerApp(app_id);
        // Registers the app id again each time WeChat broadcasts its refresh action.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                iwxapi.registerApp(app_id);
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }

    public void callMiniProgram(Context context,String appId,String username,String path,int miniprogramType){
        // If init was not called first, a handle is created from the mini program call's app id,
        // and registerApp is not called on it.
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(context, appId, true);
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username; // 填小程序原始id
        req.path = path;                  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
        iwxapi.sendReq(req);
    }

}
