/*
 * Payment-detail view for Alipay, hosted in GuildPayActivity. A confirm click, accepted at most
 * once per 1.5 s, runs two chained SdkAsyncTasks. The first fetches a time value from
 * GuildBaseInfo into netTime and then starts the second, which builds the pay parameters with that
 * time and posts them through HttpReq. A reply whose state code is 1 carries a pay_info URL, which
 * is opened in AlipayH5Activity for result REQ_ALI. Any other reply shows the server message or a
 * network-error toast.
 */
package cn.drabeto.sdk.pay.ali;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.SdkAsyncTask;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.pay.GuildPayActivity;
import cn.drabeto.sdk.pay.view.PayDetailView;
import cn.drabeto.sdk.utils.TipMessSingle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayView extends PayDetailView implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult, so the host activity can tell this flow's
     * result apart from others.
     */
    public static final int REQ_ALI = 10045;
    /**
     * Extra key under which AlipayH5Activity returns the money string with RESULT_OK.
     */
    public static final String REQ_EXTRA_MONEY = "req_extra_money";


    /**
     * Time of the last accepted click in milliseconds; starting at 0 lets the first click through.
     */
    private long lastTime = 0;
    /**
     * Set by the time task before the pay task starts, and read by the pay task when it builds its
     * parameters, so the two tasks must run in this order.
     */
    private String netTime;

    public AlipayView(GuildPayActivity activity, int paymentId) {
        super(activity, paymentId);
    }

    @Override
    public void activityCreated() {
        initView();
    }

    /**
     * detailConfirmBt is inherited from PayDetailView; this is the only listener this view
     * attaches.
     */
    public void initView() {
        //添加监听事件
        detailConfirmBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        long curTime = System.currentTimeMillis();
        // Clicks within 1500 ms of the last accepted one are dropped without updating lastTime.
        // With taps at 10 000, 11 200 and 11 600 ms, only the first and third are accepted.
        if (curTime - lastTime < 1500) {
            return;
        }
        lastTime = curTime;
        int id = v.getId();
        if (id == ResUtil.getId(activity, "guild_paydetail_confirm")) {
            Log.e("alipaybtn", "alipaybtn");
            // The int cast truncates the amounts to whole units before they become strings, so
            // 9.99 becomes "9". payMoney is the discounted amount and realMoney the undiscounted
            // one.
            final String payMoney = String.valueOf((int) (activity.cppayment.getDiscountMoney(activity)));
            final String realMoney = String.valueOf((int) (activity.cppayment.getMoney()));
            final String payorder = activity.cppayment.getExt();
            final String paydesc = activity.cppayment.getItem_desc();

            final String cpData = activity.cppayment.getCpData();
            // Built here but started only from the time task's onPostExecute, so it sees netTime
            // already set.
            final SdkAsyncTask payAsyncTask = new SdkAsyncTask<String>() {
                @Override
                public Activity getOwnerActivity() {
                    return activity;
                }

                @Override
                protected String doInBackground() {
                    // 调用http请求
                    Map payParams = GuildBaseInfo.getInstance()
                            .getPayParamsFancy(activity, payMoney, realMoney, paydesc,
                                    payorder, cpData, String.valueOf(paymentId), netTime);

                    Log.e("alipayparam", "alipayparam" + payParams.toString());
                    // The response string goes to onPostExecute, where null or empty is treated as
                    // a network failure.
                    return HttpReq.doGuildRequest(payParams);
                }

                @Override
                protected void onPostExecute(String guildResp) {
                    Log.e("alipayrst", "alipayrst" + guildResp);
                    if (null == guildResp || guildResp.equals("")) {
                        Toast.makeText(activity, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        // Expects {"state":{"code","msg"},"data":{"pay_info"}}. state and data are
                        // read with getString and parsed again, which works whether they arrive as
                        // nested objects or as JSON strings. A missing key throws JSONException,
                        // which is only logged, so the user sees no message.
                        JSONObject globalLoginResp = new JSONObject(guildResp);
                        String state = globalLoginResp.getString("state");
                        JSONObject stateJson = new JSONObject(state);
                        int stateCode = stateJson.getInt("code");
                        String stateMsg = stateJson.optString("msg");
                        if (stateCode == 1) {//success
                            String data = globalLoginResp.getString("data");
                            JSONObject dataJson = new JSONObject(data);
                            String dataStr = dataJson.getString("pay_info");
                            Log.e("alipayintent", "alipayintent" + dataStr);
                            // paytype 2 turns on the intercepting WebViewClient, and the
                            // discounted payMoney travels along to come back under
                            // REQ_EXTRA_MONEY.
                            Intent i = new Intent(activity, AlipayH5Activity.class);
                            i.putExtra("url", dataStr);
                            i.putExtra("paytype", 2);
                            i.putExtra("money", payMoney);
                            i.putExtra("paymentId", paymentId);
                            activity.startActivityForResult(i, REQ_ALI);
                        } else {
                            Toast.makeText(activity, stateMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Log.d("BindPhone", "Server returns error msg");
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onCancelled() {
                }

            };
            // Fetches the time in the background, then on the UI thread stores it in netTime and
            // starts payAsyncTask; a null result is passed on as a null netTime.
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
                    netTime = result;
                    payAsyncTask.execute();
                }

                @Override
                protected void onCancelled() {
                }

            }.execute();


        } else if (id == ResUtil.getId(activity, "guild_pay_chargemoney")) {
            // Clicks on the charge-money view open amount selection instead of paying.
            selectAmount();
        }
    }
}
