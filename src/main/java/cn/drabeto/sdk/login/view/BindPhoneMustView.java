/*
 * Binds a phone number to an account in three steps: it requests an SMS code, counts down on the
 * send button, then submits the code to bind. After a bind, GlobalConfig.sRegCard decides the next
 * step: either report the login result held by the view, or push a real-name view. Cancel returns
 * to LoginView when binding is mandatory. Otherwise it goes to real-name entry or logs in with
 * credentials stored in GuildBaseInfo. Each request runs in an SdkAsyncTask that shows the waiting
 * dialog after execute and closes it in onPostExecute. Every response is parsed as state.code /
 * state.msg / data, with code 1 meaning success.
 */
package cn.drabeto.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabeto.sdk.FancyManager;
import cn.drabeto.sdk.baseview.BaseView;
import cn.drabeto.sdk.baseview.IActivityManager;
import cn.drabeto.sdk.common.utils.LoginSwitchManage;
import cn.drabeto.sdk.common.utils.NetworkImpl;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.SdkAsyncTask;
import cn.drabeto.sdk.config.GlobalConfig;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.QdLoginResult;
import cn.drabeto.sdk.login.utils.AccountHelper;
import cn.drabeto.sdk.login.utils.Checker;
import cn.drabeto.sdk.login.utils.DBHelper;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.MoneyDiscountHelper;
import cn.drabeto.sdk.utils.SpMmkvUtils;
import cn.drabeto.sdk.utils.TipMessSingle;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneMustView extends BaseView {

    private EditText bind_phone_input, bind_code_input;
    private TextView SendMess;
    private String username, password, user_id;
    private static final String TAG = BindPhoneMustView.class.getSimpleName();
    private boolean isMustBind;
    LayoutInflater inflater;
    /**
     * Set from the code field on each confirm click and read by doBindRequest, so it always holds
     * the value from the latest confirm.
     */
    String bind_acount = "";
    String ucode = "";
    /**
     * Holds only the most recent request task; each code or bind request replaces it.
     */
    SdkAsyncTask<String> bindPhoneAsyncTask = null;
    Handler handler;
    Context mContext;

    QdLoginResult loginResultSucc;
    /**
     * Stays null until a code request succeeds, which is why onDetachedFromWindow checks for null.
     * The handler cancels it when the count reaches zero.
     */
    Timer timer;

    ArrayList<AccountHelper.Local_Account> local_valid_accts = new ArrayList<>();
    DBHelper dbHelper;

    IActivityManager activityMgr;

    private EditText et_true_name;
    private EditText et_verify_number;

    private Activity ownerActivity;

    public BindPhoneMustView(Activity activity, IActivityManager activityMgr,
                             boolean isMustBind, QdLoginResult loginResultSucc, String password, String user_id) {
        super(activity.getBaseContext(),
                ResUtil.getLayoutId(activity.getBaseContext(), "guild_bindphone_must"));
        // The mandatory-bind toast is shown before any field is set up.
        if (isMustBind) {
            Toast.makeText(activity.getBaseContext(),
                    TipMessSingle.seven_in, Toast.LENGTH_LONG).show();
        }
        mContext = activity.getBaseContext();
        this.isMustBind = isMustBind;
        this.loginResultSucc = loginResultSucc;
        this.user_id = user_id;
        this.password = password;

        // Each timer tick posts the seconds left as msg.what. Positive values are shown as two
        // digits, so 5 becomes "请05秒后重试". A value of 0 or below restores the "重新获取" label,
        // re-enables the button and cancels the timer. Starting from 55, the ticks post 55, 54 …
        // 0, which is 56 messages about one second apart.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what > 0) {
                    SendMess.setText(String.format("请%02d秒后重试", msg.what));
                } else {
                    SendMess.setText("重新获取");
                    SendMess.setEnabled(true);
                    timer.cancel();
                }
            }
        };
        this.activityMgr = activityMgr;
        this.ownerActivity = activity;
        inflater = LayoutInflater.from(getContext());
        // dbHelper must be assigned before initAccount, which reads from it.
        dbHelper = DBHelper.getInstance(mContext);


        // initView must run before initAccount. Any exception from initAccount is printed and
        // swallowed, so the constructor still completes.
        initView();
        try {
            initAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resets this shared flag to false each time the view is built.
        CommMessage.sBindAndReal = false;
    }

    /**
     * Picks a username in order. First choice is the first valid DB account; next is the last
     * entry of the local valid list. If both are empty, the newest account from the old SDK is
     * used, but only when its username and password are both non-empty. In that last case the
     * account is only stamped and saved back as valid; username is not set.
     */
    private void initAccount () {

        ArrayList<DBHelper.SDK_ACCOUNT> accts=dbHelper.getAllValidAccounts();
        local_valid_accts= AccountHelper.getLocalAccountsAsArrayList(true);
        AccountHelper.Local_Account newlocal= AccountHelper.getLastestLoginAccountFromOldSdk();
        if (accts.size()>0){

            username=accts.get(0).user_name;
        }else if (local_valid_accts.size()>0){

            username=local_valid_accts.get(local_valid_accts.size()-1).username;
        }else if (newlocal.username!=null&&!"".equals(newlocal.username)&&newlocal.password!=null&&!"".equals(newlocal.password)){

            // The timestamp is wall-clock milliseconds.
            newlocal.last_login_time=System.currentTimeMillis();
            newlocal.isValid= AccountHelper.ACCOUNT_VALID;
            AccountHelper.updateLocalAccounts(newlocal);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a redraw once the view is attached.
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) timer.cancel();   // 页面离开后不再倒计时
    }

    private void initView() {

        bind_phone_input = (EditText) findViewById(ResUtil.getId(mContext,
                "guild_bindmobile_mobile_main"));
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to the full-screen extract
        // editor, for example in landscape.
        bind_phone_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        bind_code_input = (EditText) findViewById(ResUtil.getId(mContext,
                "guild_bindmobile_mess_main"));
        bind_code_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        TextView confirm = (TextView) findViewById(ResUtil.getId(mContext,
                "guild_bindmobile_confirm_main"));
        confirm.setOnClickListener(this);
        ImageView cancel = (ImageView) findViewById(ResUtil.getId(mContext,
                "guild_bindmobile_cancle_main"));
        cancel.setOnClickListener(this);

        TextView web = (TextView) findViewById(ResUtil.getId(mContext,
                "guild_webus"));
        web.setOnClickListener(this);


        SendMess = (TextView) findViewById(ResUtil.getId(mContext,
                "guild_bindmobile_send_message_main"));


        SendMess.setOnClickListener(this);

        SendMess.setClickable(true);


        et_true_name = (EditText) findViewById(ResUtil.getId(mContext,
                "et_true_name"));
        et_verify_number = (EditText) findViewById(ResUtil.getId(mContext,
                "et_verify_number"));


        // Mandatory mode is reported to the manager here; nothing in this view sets it back to
        // false.
        if (isMustBind) {

            activityMgr.setMessBind(true);
        }

    }

    @Override
    public void onClick(View v) {
        // Resource ids are resolved by name at run time rather than being compile-time constants,
        // so the branches compare against ResUtil lookups instead of using a switch.
        int id = v.getId();
        if (id == ResUtil
                .getId(mContext, "guild_bindmobile_send_message_main")) {
            getCodeRequest();
        } else if (id == ResUtil.getId(mContext,
                "guild_bindmobile_confirm_main")) {
            ucode = bind_code_input.getText().toString().trim();
            doBindRequest();
        } else if (id == ResUtil.getId(mContext,
                "guild_bindmobile_cancle_main")) {//or back
            // In mandatory mode, cancelling drops the stored login data and swaps this view for a
            // fresh LoginView.
            if (isMustBind) {
                GuildBaseInfo.getInstance().clearLogMap();
                activityMgr.NewpopViewFromStack();//回到LoginView
                activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));
            } else {
                // sRegCard 2 pushes RealViewMust with false and sRegCard 1 pushes it with true. In
                // both cases this view stays on the stack underneath, and the method returns
                // before any login starts.
                if (GlobalConfig.sRegCard == 2) {
                    Toast.makeText(mContext, TipMessSingle.nine_namenil, Toast.LENGTH_LONG).show();

                    activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, false));
                    return;
                }

                if (GlobalConfig.sRegCard == 1) {
                    Toast.makeText(mContext, TipMessSingle.nine_namenil, Toast.LENGTH_LONG).show();

                    activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, true));
                    return;
                }
                // With any other sRegCard value, login starts with the stored plat_user_name and
                // password. finishDialogOrActivity runs as soon as the task is started; it does
                // not wait for the login result.
                Map<String, String> utime = GuildBaseInfo.getInstance()
                        .GetLoginAuMess();
                startLogin(utime.get("plat_user_name"),
                        utime.get("password"));
                activityMgr.finishDialogOrActivity();
            }

        }
    }

    /**
     * 获取验证码
     */
    public void getCodeRequest() {
        String phonenum_str = bind_phone_input.getText().toString().trim();
        // Anything other than Checker.IS_OK stops the request with a toast.
        String sign = Checker.checkPhoneNumber(phonenum_str, mContext);
        if (!sign.equals(Checker.IS_OK)) {
            Toast.makeText(mContext, TipMessSingle.three_mobilenil,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        final Map<String, String> regMap = GuildBaseInfo
                .getInstance().getSmscodeParamsWithPassGuide(getContext(),
                        phonenum_str, "send_phone_verify");// 获取发送短信验证码的参数
        // A null map means the request parameters could not be built, so no request is sent.
        if (regMap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        bindPhoneAsyncTask = new SdkAsyncTask<String>() {

            protected String doInBackground() {
                return HttpReq.doGuildRequest(regMap);
            }

            @Override
            protected void onPostExecute(String rst) {

                activityMgr.cancelWaitingDialog();
                String ret = rst;
                // A null response is treated as empty and reported as a network error.
                if (ret == null) {
                    ret = "";
                }
                if (ret.equals("")) {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr,
                            Toast.LENGTH_LONG).show();
                } else {
                    Log.e("bindphonecoderst", "bindphonecoderst received");
                    try {
                        // The state value is a string holding JSON, so it is parsed a second time
                        // to read code and msg.
                        JSONObject obj = new JSONObject(ret);
                        String state = obj.getString("state");
                        JSONObject stateObj = new JSONObject(state);
                        int code = stateObj.getInt("code");
                        String msg = stateObj.optString("msg");
                        // Only code 1 starts the countdown; any other code shows the server's msg.
                        // A JSONException is just logged, with no toast shown.
                        if (code == 1) {
                            String string_result = obj.getString("data");
                            // data must be a JSON object. If it is not, the JSONException jumps to
                            // the catch block and no countdown starts.
                            JSONObject json = new JSONObject(string_result);
                            Log.e("bindphonemustsmscode", "bindphonemustsmscode received");
                            Toast.makeText(mContext, "获取成功，验证码有效时间为1小时", Toast.LENGTH_LONG).show();
                            //获取验证码成功
                            SendMess.setEnabled(false);
                            //请求成功才执行验证码重置
                            timer = new Timer();
                            final TimerTask task = new TimerTask() {

                                // Each run posts the current value, then decrements it, so the
                                // first message is 55.
                                int secondsLeft = 55;

                                @Override
                                public void run() {
                                    Message m = new Message();
                                    m.what = secondsLeft--;
                                    handler.sendMessage(m);
                                }
                            };

                            // Zero delay and a 1000 ms period, so 55 is posted at once and the
                            // count drops by one each second.
                            timer.schedule(task, 0, 1000);
                        } else {
                            Toast.makeText(getContext(), msg,
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Log.d("BindPhone", "Server returns error msg");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onCancelled() {

            }


            @Override
            public Activity getOwnerActivity() {
                return ownerActivity;
            }
        };
        bindPhoneAsyncTask.execute();
        // The dialog is shown right after execute and is closed in onPostExecute.
        activityMgr.showWaitingDialog();
    }

    /**
     * 验证，实现绑定
     */
    public void doBindRequest() {
        // The phone number is checked again because the field may have changed since the code was
        // requested.
        String phone = bind_phone_input.getText().toString().trim();
        String sign = Checker.checkPhoneNumber(phone, mContext);
        if (!sign.equals(Checker.IS_OK)) {
            Toast.makeText(mContext, TipMessSingle.three_mobilenil,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Unlike the code request, binding first checks connectivity and stops with a toast when
        // there is no network.
        if (!NetworkImpl.isNetworkConnected(getContext())) {
            Toast.makeText(mContext, TipMessSingle.ten_networkerr,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Bind parameters combine the phone, the "set_phone" action, the code captured on confirm
        // and the user_id passed to the constructor.
        final Map<String, String> regMap = GuildBaseInfo
                .getInstance()
                .buildgetBindParamsMain(getContext(), phone, "set_phone", ucode,
                        user_id);// 获取绑定的参数

        if (regMap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        bindPhoneAsyncTask = new SdkAsyncTask<String>() {

            protected String doInBackground() {
                return HttpReq.doGuildRequest(regMap);
            }

            @Override
            protected void onPostExecute(String rst) {

                activityMgr.cancelWaitingDialog();
                String ret = rst;
                Log.e("bindphonerst===", "bindphonerst:" + ret);
                if (ret == null) {
                    ret = "";
                }
                if (ret.equals("")) {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr,
                            Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject obj = new JSONObject(ret);
                        String state = obj.getString("state");
                        JSONObject stateObj = new JSONObject(state);
                        int code = stateObj.getInt("code");
                        String msg = stateObj.optString("msg");
                        if (code == 1) {
                            String Bind_data = obj.getString("data");
                            Log.e("Binddata", "Binddata" + Bind_data);
                            //绑定完后还需判断是否需要实名注册
                            if (GlobalConfig.sRegCard == 0) {

                                if (loginResultSucc != null) {

                                    activityMgr
                                            .notifyLoginSuccess(loginResultSucc);
                                    activityMgr.finishDialogOrActivity();
                                }
                            } else {
                                // Any non-zero sRegCard replaces this view with RealViewMust and
                                // hands the login result on to it.
                                activityMgr.NewpopViewFromStack();
                                activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr,
                                        loginResultSucc));
                            }
                        } else {
                            Toast.makeText(getContext(), msg,
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Log.d("BindPhone", "Server returns error msg");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onCancelled() {

            }


            @Override
            public Activity getOwnerActivity() {
                return ownerActivity;
            }
        };

        bindPhoneAsyncTask.execute();
        activityMgr.showWaitingDialog();
    }

    /**
     * Logs in with the given credentials. On success it records the float-window URL when one is
     * present and applies the discount data. It saves the account to both the local list and the
     * database, and stores the credentials in GuildBaseInfo. It then notifies the login result,
     * closes the dialog and calls CallRegister.
     */
    private void startLogin(final String uname, final String upass) {
        final Map<String, String> params = GuildBaseInfo
                .getInstance().getOneKeyMaybeNoPassParamGuild(mContext, uname, upass, "login");

        if (params == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_LONG).show();
            return;
        }

        new SdkAsyncTask<String>() {

            protected String doInBackground() {
                return HttpReq.doGuildRequest(params);
            }

            @Override
            protected void onPostExecute(String rst) {
                Log.i(TAG, "onPostExecute");
                activityMgr.cancelWaitingDialog();
                String ret = rst;
                if (ret == null) {
                    ret = "";
                }

                if (!"".equals(ret)) {
                    try {
                        JSONObject object = new JSONObject(ret);
                        String state = object.getString("state");
                        JSONObject stateObj = new JSONObject(state);
                        int code = stateObj.getInt("code");
                        String msg = stateObj.optString("msg");
                        if (code == 1) {
                            String string_result = object.getString("data");
                            JSONObject json = new JSONObject(string_result);
                            // This local user_id comes from the response and shadows the field
                            // passed to the constructor.
                            String user_id = json.optString("id");
                            String ticket = json.optString("ticket");
                            // A missing expires_in becomes 0 and is passed on as "0".
                            int expires_in = json.optInt("expires_in");
                            // The URL is saved only when the response holds a non-empty value, so
                            // an earlier saved URL is kept otherwise.
                            if (!TextUtils.isEmpty(json.optString("float_window_url"))) {
                                String floatWindowUrl = json.getString("float_window_url");
                                SpMmkvUtils.putValue(getOwnerActivity(), "KEY_HTTPS_FLOAT_URL", floatWindowUrl);
                            }

                            MoneyDiscountHelper.applyDiscountValue(getContext(), json);

                            DBHelper.SDK_ACCOUNT account = new DBHelper.SDK_ACCOUNT();
                            account.auto_login = 1;
                            account.user_name = uname;
                            account.user_password = upass;
                            account.is_valid = AccountHelper.ACCOUNT_VALID;
                            account.user_id = user_id;

                            AccountHelper.Local_Account local_account = new AccountHelper.Local_Account();
                            local_account.username = uname;
                            local_account.password = upass;
                            local_account.isValid = AccountHelper.ACCOUNT_VALID;

                            AccountHelper.updateLocalAccounts(local_account);

                            // The account row is updated when present and inserted otherwise, so
                            // repeated logins do not add a second row.
                            if (dbHelper.isAccountPresent(account)) {
                                dbHelper.updateAccount(account);
                            } else {
                                dbHelper.insertNewAccount(account);
                            }
                            QdLoginResult loginResult = new QdLoginResult(user_id, uname,
                                    ticket, String.valueOf(expires_in), "0", "1");
                            GuildBaseInfo.getInstance().SetLoginAuMess(uname, upass,
                                    String.valueOf(LoginSwitchManage.getInstance().result_authenticate));
                            GuildBaseInfo.getInstance().setAccountInfo(uname, upass, user_id);
                            GuildBaseInfo.setAcctsInfo(uname, user_id, upass);
                            activityMgr.notifyLoginSuccess(loginResult);
                            activityMgr.finishDialogOrActivity();
                            FancyManager.getInstance().CallRegister(0, "mobile");
                        } else {
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    // A null or empty response shows a no-connection toast.
                    Toast.makeText(mContext, "当前网络无连接", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onCancelled() {

            }


            @Override
            public Activity getOwnerActivity() {
                return ownerActivity;
            }
        }.execute();


        activityMgr.showWaitingDialog();
    }


}
