/*
 * Handles the WeChat pay option of the pay screen. A debounced confirm click reads the order from
 * activity.cppayment and first fetches the server time in one async task. Only then does a second
 * task post the pay parameters with that time, and a successful reply yields a pay_info URL that
 * opens in WXPayWebActivity while the pay activity closes. payResult turns a result string into a
 * success callback or a failure message, and the two static helpers probe for WeChat through the
 * package list or the external storage data directory.
 */
package cn.drabeto.sdk.pay.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.drabeto.sdk.common.utils.Logger;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.SdkAsyncTask;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.pay.GuildPayActivity;
import cn.drabeto.sdk.pay.entity.PayCallbackInfo;
import cn.drabeto.sdk.pay.view.PayDetailView;
import cn.drabeto.sdk.utils.TipMessSingle;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayView extends PayDetailView implements View.OnClickListener{
    private static final String weixinpackname = "com.tencent.mm";
    /**
     * Volatile so that the value written when the time task completes is seen by the pay task's
     * doInBackground.
     */
    private volatile String netTime;

    private long lasttime = 0;

    public WeixinPayView(GuildPayActivity activity, int paymentId) {
        super(activity, paymentId);
    }

    @Override
    public void activityCreated() {
        detailConfirmBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        long nowtime = System.currentTimeMillis();
        // Clicks less than 1500 ms after the last accepted one are dropped, so one quick double
        // tap starts only one request chain.
        if (nowtime - lasttime < 1500) {
            return;
        }
        lasttime = nowtime;
        int vid = v.getId();
        if (vid == ResUtil.getId(activity, "guild_paydetail_confirm")) {
                Log.e("wxpaybtn", "wxpaybtn");
                // Casting to int drops any fraction, so an amount of 9.9 is sent as "9".
                final String payMoney = String.valueOf((int) activity.cppayment.getDiscountMoney(activity));
                final String realMoney = String.valueOf((int) activity.cppayment.getMoney());
                final String payorder = activity.cppayment.getExt();
                final String paydesc = activity.cppayment.getItem_desc();
                final String cpData=activity.cppayment.getCpData();
                // Built now but started only from the time task's onPostExecute, so netTime is set
                // before this request is made.
                final SdkAsyncTask<String> payAsyncTask = new SdkAsyncTask<String>() {

                    @Override
                    public Activity getOwnerActivity() {
                        return activity;
                    }

                    @Override
                    protected String doInBackground() {

                        Map<String, String> params = GuildBaseInfo
                                .getInstance().getPayParamsFancy(activity, payMoney, realMoney, paydesc, payorder,cpData,
                                        String.valueOf(WeixinPayView.this.paymentId), netTime);
                        Log.d("wxpayAsyncTaskmap", "wxpayAsyncTaskmap" + params.toString());
                        // An empty result is reported below as a network error.
                        return HttpReq.doGuildRequest(params);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        Log.d("wxpayAsyncTaskrst", "wxpayAsyncTaskrst" + result);
                        if (TextUtils.isEmpty(result)) {
                            Toast.makeText(activity, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // The reply nests JSON as strings: state holds object text with code
                            // and msg, and data holds object text with pay_info. Code 1 means
                            // success, and any other code shows msg.
                            JSONObject re = new JSONObject(result);
                            String state = re.getString("state");
                            JSONObject staobj = new JSONObject(state);
                            int code = staobj.getInt("code");
                            String msg = staobj.optString("msg");

                            if (code != 1) {
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                return;
                            }
                            String data = re.getString("data");
                            JSONObject da = new JSONObject(data);
                            final String url = da.getString("pay_info");

                            Log.d("payAsyncTaskurl", "payAsyncTaskurl" + url);
                            // The pay activity is closed as soon as the web pay page is started.
                            WXPayWebActivity.start(activity,url);
                            activity.finish();
                        } catch (JSONException e) {
                            Log.d("BindPhone", "Server returns error msg");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onCancelled() {

                    }
                };
            // 先从网络获取时间，再发起支付请求
            new SdkAsyncTask<String>() {

                @Override
                public Activity getOwnerActivity() {
                    return activity;
                }

                @Override
                protected String doInBackground() {
                    return GuildBaseInfo.getTime(activity);
                }

                @Override
                protected void onPostExecute(String result) {
                    // Whatever getTime returned, even null or empty, is stored and the pay task
                    // runs anyway.
                    netTime = result;
                    payAsyncTask.execute();
                }

                @Override
                protected void onCancelled() {
                }
            }.execute();

        } else if (vid == ResUtil.getId(activity, "guild_pay_chargemoney")) {
            selectAmount();
        }
    }

    /**
     * 检测是否安装了微信
     *
     * @param context 上下文
     * @return Boolean
     */
    private static boolean isWeixinAvilible(Context context, String packageName) {
        // Matches packageName only among non-system apps, so a copy installed as a system app is
        // reported as absent. A null package list also gives false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                PackageInfo info = pinfo.get(i);
                String pn = pinfo.get(i).packageName;
                if ((info.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) <= 0 && pn.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return 2表示存在com.tencent.mm数据目录；1表示已挂载sdCard但没有该目录；其余情况返回3
     */
    private static int installWeixin() {
        // The data directory is listed even when storage is not mounted. A null or empty listing
        // returns 3 before the mount state is used, and a com.tencent.mm directory returns 2
        // regardless of it. Only otherwise does mounted give 1 and unmounted give 3.
        boolean sdCardExist = false;

        boolean isMounted = (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()));
        if (!isMounted) {

            sdCardExist = false;

        } else {
            sdCardExist = true;
        }

        String absolutePath = Environment.getExternalStorageDirectory()
                .getAbsoluteFile() + "/Android/data/";
        File file = new File(absolutePath);
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return 3;
        }

        for (File file2 : files) {
            if (file2.isDirectory()) {
                if (file2.getName().equals("com.tencent.mm")) {
                    return 2;
                }
            }
        }
        return sdCardExist ? 1 : 3;
    }

    /**
     * Only a result equal to "success" ignoring case, such as "SUCCESS", counts; null, empty or
     * any other text shows the failure message. Success reports status code 0 with the discounted
     * amount to the activity's callback.
     */
    public void payResult(String result) {
        Logger.e("WeixinPayView", result);
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(result)) {
            if (result.equalsIgnoreCase("success")) {
                isSuccess = true;
            }
        }
        if (isSuccess) {
            PayCallbackInfo cbi = new PayCallbackInfo();
            cbi.statusCode = 0;
            cbi.money = cppayment.getDiscountMoney(activity);
            cbi.desc = activity.getResources().getString(ResUtil.getStringId(activity, "guild_pay_success_des"));
            this.activity.callback(cbi);
        } else {
            showfailInfo(activity.getResources().getString(ResUtil.getStringId(activity, "guild_pay_fail")));
        }
    }
}
