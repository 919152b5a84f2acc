/*
 * Runs a phone-number registration screen that lives in a view stack driven by IActivityManager.
 * The user types a phone number and asks for an SMS code through sendPhoneVerify, then submits
 * phone, code and password through submitRequest. Both start an SdkAsyncTask that sends a
 * parameter map with HttpReq.doGuildRequest off the UI thread and parses a JSON reply whose nested
 * "state" code must equal 1. After a successful SMS request, a Timer feeds the Handler built in
 * the constructor to count down on the send button. A successful registration saves the account
 * locally and in the database, then either reports login success or pushes a real-name view.
 */
package cn.drabeto.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabeto.sdk.FancyManager;
import cn.drabeto.sdk.baseview.BaseView;
import cn.drabeto.sdk.baseview.IActivityManager;
import cn.drabeto.sdk.common.utils.LoginSwitchManage;
import cn.drabeto.sdk.common.utils.NetworkImpl;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.SdkAsyncTask;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.QdLoginResult;
import cn.drabeto.sdk.login.utils.AccountHelper;
import cn.drabeto.sdk.login.utils.Checker;
import cn.drabeto.sdk.login.utils.DBHelper;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.pay.WebViewActivity;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.MoneyDiscountHelper;
import cn.drabeto.sdk.utils.SpMmkvUtils;
import cn.drabeto.sdk.utils.TipMessSingle;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click callbacks registered in initView all arrive in onClick. Only the two-argument constructor
 * inflates the layout and wires the widgets.
 */
public class QuickRegisterView extends BaseView {
    /**
     * Substrings searched for in the API_URL meta value; a match on either one makes the agreement
     * checkbox required.
     */
    private static final String BA_YOU = "bayou";
    private static final String DAIMIAO = "daimiao";
    /**
     * Path appended to the API_URL value to build the agreement page address opened from
     * link_agreement.
     */
    private static final String AGREEMENT_URL = "/mobile/float/game_agreement";
    private ImageView eyeimg;
    private TextView link_agreement;
    // 游戏服务协议
    private LinearLayout ll_agreement;
    private CheckBox cb_agreement;
    private TextView tv_agreement;
    /**
     * Receives countdown ticks from the timer thread. msg.what is the number of seconds left, and
     * 0 or below restores the send button.
     */
    Handler handler;
    private TextView mSendMess;
    private EditText mobile_mess_input;
    private EditText mobile_username_input, mobile_password_input;
    SdkAsyncTask<String> registerAsyncTask = null;
    /**
     * Both the SMS request and the register request store their task here, so stopSyncTask can
     * only cancel the one started last.
     */
    SdkAsyncTask<String> registerPhoneAsyncTask;
    private Context mContext;
    private Activity ownerActivity;
    IActivityManager activityMgr;
    DBHelper dbHelper;
    /**
     * A new Timer is created for each successful SMS request. It is cancelled when the count
     * reaches zero or the view is detached.
     */
    Timer timer;
    /**
     * Time in milliseconds of the last click that onClick saw. It is updated even for dropped
     * clicks.
     */
    private long lastTime = 0;
    // 返回当前是否需要显示协议
    private boolean needCheckBox;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) timer.cancel();   // 页面离开后不再倒计时
    }

    /**
     * Calls only super: no layout id is passed and initView is not run, so every widget field
     * stays null on this path.
     */
    public QuickRegisterView(Context context) {
        super(context);
    }

    public QuickRegisterView(Activity ownerActivity, IActivityManager activityMgr) {
        // The layout id is resolved by name through ResUtil, using the activity's base context
        // rather than the activity itself.
        super(ownerActivity.getBaseContext(), ResUtil.getLayoutId(ownerActivity.getBaseContext(), "guild_quickregister"));

        this.mContext = ownerActivity.getBaseContext();
        this.activityMgr = activityMgr;
        this.ownerActivity = ownerActivity;

        this.dbHelper = DBHelper.getInstance(mContext);
        // initView runs before the Handler exists. That is fine because the handler is first used
        // only after a countdown is scheduled.
        initView();
        // A Handler built without a Looper binds to the current thread's looper. So when this
        // constructor runs on the UI thread, timer ticks are handled there and may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what > 0) {
                    // The count is padded to two digits, e.g. msg.what 5 shows "请05秒后重试".
                    mSendMess.setText(String.format("请%02d秒后重试", msg.what));
                } else {
                    mSendMess.setText("重新获取");
                    mSendMess.setEnabled(true);
                    // Only a running countdown sends the final tick, so timer was set by
                    // sendPhoneVerify before this branch can run.
                    timer.cancel();
                }
            }
        };
    }

    /**
     * Finds each widget by resource name through ResUtil and makes this view the click listener
     * for the send, normal-register, confirm, cancel, have-account and eye controls.
     */
    private void initView() {
        mSendMess = (TextView) findViewById(ResUtil.getId(mContext, "guild_mobile_send_message"));
        mSendMess.setOnClickListener(this);
        mSendMess.setClickable(true);
        ((TextView) findViewById(ResUtil.getId(mContext, "guild_normal_regist1"))).setOnClickListener(this);
        ((TextView) findViewById(ResUtil.getId(mContext, "guild_login_confirm_me"))).setOnClickListener(this);
        ((ImageView) findViewById(ResUtil.getId(mContext, "guild_login_cancle_me"))).setOnClickListener(this);
        ((TextView) findViewById(ResUtil.getId(mContext, "guild_haveaccount"))).setOnClickListener(this);

        mobile_username_input = (EditText) findViewById(ResUtil.getId(mContext, "guild_mobile_regist_user"));
        mobile_username_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        mobile_password_input = (EditText) findViewById(ResUtil.getId(mContext, "guild_mobile_login_password"));
        mobile_password_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        mobile_password_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 过滤掉非字母数字的字符
                String trim = mobile_password_input.getText().toString();
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(trim);
                trim = m.replaceAll("").trim();
                // Writes back only when something was removed. The setText call fires this watcher
                // again, and the second pass finds nothing to strip, which ends the loop. For
                // example, typing "ab_1" becomes "ab1" with the cursor moved to the end.
                if (!trim.equals(mobile_password_input.getText().toString())) {
                    mobile_password_input.setText(trim);
                    mobile_password_input.setSelection(trim.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mobile_mess_input = (EditText) findViewById(ResUtil.getId(mContext, "guild_mobile_regist_mess"));
        mobile_mess_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        eyeimg = (ImageView) findViewById(ResUtil.getId(mContext, "eyeimg"));
        // Unselected means the password is hidden, which matches the branch in onClick that
        // switches to the visible variation.
        eyeimg.setSelected(false);
        eyeimg.setOnClickListener(this);

        ll_agreement = (LinearLayout) findViewById(ResUtil.getId(mContext, "ll_agreement"));
        cb_agreement = (CheckBox) findViewById(ResUtil.getId(mContext, "cb_agreement"));
        link_agreement = (TextView) findViewById(ResUtil.getId(mContext, "link_agreement"));
        tv_agreement = (TextView) findViewById(ResUtil.getId(mContext, "tv_agreement"));
        // Must come after ll_agreement and link_agreement are found, because the check either
        // hides the row or sets the link's listener.
        needCheckBox = needCheckBoxAgreeMent();
    }

    /**
     * 显示协议CheckBox
     * 如果当前 API 地址属于指定渠道，则展示，否则隐藏
     *
     */
    private boolean needCheckBoxAgreeMent() {
        // A plain substring test on the API_URL meta value, so any URL containing either word
        // shows the agreement row with a working link.
        if (GuildBaseInfo.getInstance().getMetaUrl("API_URL").contains(DAIMIAO) || GuildBaseInfo.getInstance().getMetaUrl("API_URL").contains(BA_YOU)) {
            link_agreement.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is rebuilt at click time from the current API_URL, not from the
                    // value read when the view was set up.
                    String url = GuildBaseInfo.getInstance().getMetaUrl("API_URL") + AGREEMENT_URL;
                    WebViewActivity.start(getContext(), url, "游戏服务协议");

                }
            });
            return true;
        } else {
            // INVISIBLE hides the row but keeps its space in the layout.
            ll_agreement.setVisibility(View.INVISIBLE);
            return false;
        }

    }

    /**
     * 若CheckBox 显示
     * 则判断是否选中
     * 不显示 则直接走注册
     *
     * @return 是否选中
     */
    private boolean verifyCheckBox() {
        // When the row is hidden, the checkbox state is ignored and registration goes ahead.
        if (!needCheckBox) {
            // 不需要 判断 反直接走
            return true;
        }
        if (!cb_agreement.isChecked()) {
            Toast.makeText(getContext(), "请先确认已阅读《游戏服务协议》",Toast.LENGTH_LONG).show();

            // Turns the agreement label red to point at it. The color is not set back here when
            // the box is later checked.
            tv_agreement.setTextColor(Color.parseColor("#FF0000"));
            return false;
        }
        // checkBox 显示 && 已选中  则走注册
        return true;
    }

    @Override
    public void onClick(View v) {
        // Drops clicks closer than 1500 ms to the previous one. Example: clicks at 0, 1000 and
        // 2000 ms; the second is dropped and moves lastTime to 1000, so the third is also dropped
        // because only 1000 ms have passed.
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastTime < 1500) {
            lastTime = nowTime;
            return;
        }
        lastTime = nowTime;

        int id = v.getId();
        // Ids are looked up by name on each click and compared in turn; a click on an unlisted
        // view falls through with no effect.
        if (id == ResUtil.getId(mContext, "guild_normal_regist1")) {
            // Each navigation pops this view before pushing the next, so this screen is replaced
            // instead of staying beneath the new one.
            activityMgr.popViewFromStack();
            activityMgr.pushViewToStack(new RegisterAccountNoPhoneView(ownerActivity, activityMgr));
        } else if (id == ResUtil.getId(mContext, "guild_login_confirm_me")) {
            if (!verifyCheckBox()) {
                return;
            }
            submitRequest();
        } else if (id == ResUtil.getId(mContext, "guild_login_cancle_me")) {
            activityMgr.popViewFromStack();
            activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));
        } else if (id == ResUtil.getId(mContext, "guild_mobile_send_message")) {
            sendPhoneVerify();
        } else if (id == ResUtil.getId(mContext, "guild_haveaccount")) {
            activityMgr.popViewFromStack();
            activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));
        } else if (id == ResUtil.getId(mContext, "eyeimg")) {
            // Toggles the selected flag, the icon and the password input type together, so the
            // three stay in step.
            if (eyeimg.isSelected()) {
                eyeimg.setSelected(false);
                eyeimg.setBackgroundResource(ResUtil.getDrawableId(mContext, "guild_eye_off"));
                mobile_password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                eyeimg.setSelected(true);
                eyeimg.setBackgroundResource(ResUtil.getDrawableId(mContext, "guild_eye_on"));
                mobile_password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }

        }
    }

    @Override
    public void stopSyncTask(boolean cancel) {
        if (registerAsyncTask != null) {
            registerAsyncTask.cancel(cancel);
        }
        if (registerPhoneAsyncTask != null) {
            registerPhoneAsyncTask.cancel(cancel);
        }
    }

    private void sendPhoneVerify() {
        String username = mobile_username_input.getText().toString().trim();
        // Checker returns a status string, and anything other than IS_OK is shown as an invalid
        // number.
        if (!Checker.checkPhoneNumber(username, mContext).equals(Checker.IS_OK)) {
            Toast.makeText(mContext, TipMessSingle.five_mobilenil,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkImpl.isNetworkConnected(this.getContext())) {
            Toast.makeText(this.getContext(), TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
            return;
        }


        // The map is built on the calling thread before the task starts; the background step only
        // sends it.
        final Map regMap = GuildBaseInfo.getInstance().getRegisterSmsCodeParamsGuide(this.getContext(),username, "send_phone_verify");
        registerPhoneAsyncTask = new SdkAsyncTask<String>() {
            @Override
            protected void onPostExecute(String result) {
                // A null reply is treated like an empty one and shown as a network error.
                if (result == null) result = "";
                if ("".equals(result)) {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    String state = json.getString("state");
                    // The "state" value is read as a string and parsed again as its own JSON
                    // object; "data" is handled the same way below.
                    JSONObject sjson = new JSONObject(state);
                    int errorcode = sjson.getInt("code");
                    String errormess = sjson.optString("msg");
                    if (errorcode != 1) {
                        Toast.makeText(getContext(), errormess, Toast.LENGTH_LONG).show();
                        return;
                    }
                    String str_data = json.getString("data");
                    JSONObject jsonObject = new JSONObject(str_data);
                    // optInt gives 0 when "phone" is missing or not a number, so the log line can
                    // show "phone0".
                    String phone = String.valueOf(jsonObject.optInt("phone"));
                    Log.e("phone", "phone" + phone);
                    Toast.makeText(mContext, "获取成功，验证码有效时间为1小时", Toast.LENGTH_LONG).show();
                    mSendMess.setEnabled(false);

                    // TimerTask runs on the Timer's own thread, so it only posts messages and
                    // leaves view changes to the handler.
                    timer = new Timer();
                    TimerTask task = new TimerTask() {
                        // The first tick fires at once and then every 1000 ms. The button shows
                        // 55, 54 … 1, and the 56th tick sends 0, which re-enables it and cancels
                        // the timer.
                        int i = 55;

                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = i--;
                            handler.sendMessage(msg);
                        }
                    };
                    timer.schedule(task, 0, 1 * 1000);

                } catch (JSONException e) {
                    Log.d("BindPhone", "registed phone returns error msg");
                    e.printStackTrace();
                }


            }

            @Override
            public Activity getOwnerActivity() {
                return ownerActivity;
            }

            @Override
            protected void onCancelled() {
            }

            @Override
            protected String doInBackground() {
                Log.e("guidebindphone:", "guidebindphone:");
                return HttpReq.doGuildRequest(regMap);
            }
        };
        registerPhoneAsyncTask.execute();
    }

    public void submitRequest() {
        // Checks run in the order phone number, network, code, password. The first failure shows a
        // toast and stops before any request.
        String password = mobile_password_input.getText().toString().trim();
        String uphone = mobile_username_input.getText().toString().trim();
        String verifyCode = mobile_mess_input.getText().toString().trim();
        if (!Checker.checkPhoneNumber(uphone, mContext).equals(Checker.IS_OK)) {
            Toast.makeText(mContext, TipMessSingle.five_mobilenil,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // 判断是否有网络
        if (!NetworkImpl.isNetworkConnected(this.getContext())) {
            Toast.makeText(this.getContext(), TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
            return;
        }

        // The code is only checked for being non-empty; its format is left to the server.
        if (verifyCode.equals("")) {
            Toast.makeText(mContext, TipMessSingle.five_codenil,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (!Checker.checkPassword(password, mContext).equals(Checker.IS_OK)) {
            Toast.makeText(this.getContext(), TipMessSingle.five_passnil, Toast.LENGTH_LONG).show();
            return;
        }

        final Map regMap = GuildBaseInfo.getInstance().phoneRegisterParams(this.getContext(), uphone, password, verifyCode, "register");
        // A null map is reported as bad input and no request is sent.
        if (regMap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
            return;
        }
        // Overwrites the SMS task reference, so stopSyncTask no longer reaches an SMS request that
        // is still running.
        registerPhoneAsyncTask = new SdkAsyncTask<String>() {
            @Override
            protected void onPostExecute(String result) {
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    String state = json.getString("state");
                    JSONObject sjson = new JSONObject(state);
                    int errorcode = sjson.getInt("code");
                    String errormess = sjson.optString("msg");

                    if (errorcode != 1) {
                        Toast.makeText(getContext(), errormess, Toast.LENGTH_LONG).show();
                        return;
                    }
                    String str_data = json.getString("data");
                    JSONObject jsonObject = new JSONObject(str_data);
                    //id ticket//expires_in
                    String id = jsonObject.optString("id");
                    String ticket = jsonObject.optString("ticket");
                    int expiresin = jsonObject.optInt("expires_in");

                    // optString returns an empty string for a missing key, so getString below runs
                    // only when the field is present.
                    if (!TextUtils.isEmpty(jsonObject.optString("float_window_url"))) {
                        final String floatWindowUrl = jsonObject.getString("float_window_url");
                        SpMmkvUtils.putValue(getOwnerActivity(), "KEY_HTTPS_FLOAT_URL", floatWindowUrl);
                    }

                    MoneyDiscountHelper.applyDiscountValue(getContext(), jsonObject);

                    // The same phone and password go both to the AccountHelper local list and to
                    // the database row. The row is updated if present and inserted otherwise,
                    // which avoids duplicates.
                    DBHelper.SDK_ACCOUNT account = new DBHelper.SDK_ACCOUNT();
                    account.auto_login = 1;
                    account.user_name = uphone;
                    account.user_password = password;
                    account.is_valid = AccountHelper.ACCOUNT_VALID;
                    account.user_id = id;

                    AccountHelper.Local_Account localaccount = new AccountHelper.Local_Account();
                    localaccount.username = uphone;
                    localaccount.password = password;
                    localaccount.isValid = AccountHelper.ACCOUNT_VALID;
                    AccountHelper.updateLocalAccounts(localaccount);

                    if (dbHelper.isAccountPresent(account)) {
                        dbHelper.updateAccount(account);
                    } else {
                        dbHelper.insertNewAccount(account);
                    }

                    // Built before the branch but delivered only on the pop_reg_idcard 0 path.
                    QdLoginResult result_qd = new QdLoginResult(id, uphone, ticket, String.valueOf(expiresin), "0", "1");
                    GuildBaseInfo.getInstance().SetLoginAuMess(uphone, password, String.valueOf(LoginSwitchManage.getInstance().result_authenticate));
                    GuildBaseInfo.getInstance().setAccountInfo(uphone, password, id);
                    GuildBaseInfo.setAcctsInfo(uphone, id, password);
                    CommMessage.setRealType("register");
                    // optInt gives 0 for a missing field, so a reply without it reports login
                    // success and closes the dialog or activity. Values 1 and 2 push RealViewMust
                    // with true or false. Any other value does nothing more and leaves this screen
                    // showing.
                    int isPop = jsonObject.optInt("pop_reg_idcard");
                    switch (isPop) {
                        case 0:
                            activityMgr.notifyLoginSuccess(result_qd);
                            activityMgr.finishDialogOrActivity();
                            break;
                        case 1:
                            activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, true));
                            break;
                        case 2:
                            activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, false));
                            break;
                        default:
                            break;
                    }
                    // Runs after the switch on every branch, once the reply has parsed and its
                    // code was 1.
                    FancyManager.getInstance().CallRegister(0, "mobile");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Activity getOwnerActivity() {
                return ownerActivity;
            }

            @Override
            protected void onCancelled() {
            }

            @Override
            protected String doInBackground() {
                return HttpReq.doGuildRequest(regMap);
            }
        };
        registerPhoneAsyncTask.execute();
    }


}
