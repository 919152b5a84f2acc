/*
 * A registration screen where a user picks a username and password, requests an SMS code for a
 * phone number, and then submits everything to create an account. The constructor inflates the
 * layout, wires every clickable control to this view's onClick, and builds a Handler that drives
 * the resend countdown. onClick sends each tap to doSendCodeRequest, startRegisterRequest or a
 * navigation step on the shared view stack. Both requests run as SdkAsyncTask instances that read
 * the server's state.code before doing anything else. A successful registration stores the account
 * in the database and in static session fields, then picks the next screen from the server's phone
 * and ID flags.
 */
package cn.drabeto.sdk.login.view;

import android.annotation.SuppressLint;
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
import cn.drabeto.sdk.utils.CheckLoginStateUtil;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.MoneyDiscountHelper;
import cn.drabeto.sdk.utils.TipMessSingle;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** 手机号码注册 **/

public class RegisterAccountView extends BaseView {

    /**
     * Path appended to the API_URL meta value to build the service agreement page opened from the
     * agreement link.
     */
    private static final String AGREEMENT_URL = "/mobile/float/game_agreement";

    /**
     * Marker substring of API_URL; if it or DAIMIAO appears in the URL, the agreement checkbox is
     * shown and must be ticked.
     */
    private static final String BA_YOU = "bayou";

    private static final String DAIMIAO = "daimiao";

    private Context mContext;

    private IActivityManager activityMgr;

    private TextView registsure;

    private ImageView registcancle;

    private TextView mSendMess;

    private Activity ownerActivity;

    private EditText bb_user_txt;

    private EditText bb_mobile_txt;

    private EditText bb_password_txt;

    private EditText bb_mess_code;

    private TextView guild_callcustom;

    private TextView guild_certification;

    /**
     * Password captured by whichever request ran last; the register callback reads it after the
     * response arrives to save the account and session.
     */
    private String originalPassword;

    /**
     * Created anew for each successful code request; cancelled by the handler when the count
     * reaches zero and by onDetachedFromWindow.
     */
    private Timer timer;

    private SdkAsyncTask<String> registerAsyncTask = null;

    private DBHelper dbHelper;

    private ImageView et_eye;

    /**
     * Set once in initView from the API_URL meta value; verifyCheckBox enforces the checkbox only
     * when this is true.
     */
    private boolean needCheckBox;

    private LinearLayout ll_agreement;

    private CheckBox cb_agreement;

    private TextView link_agreement;

    private TextView tv_agreement;

    /**
     * Both doSendCodeRequest and startRegisterRequest store their task here, so stopSyncTask can
     * only cancel the one started most recently.
     */
    private SdkAsyncTask<String> registerPhoneAsyncTask;

    public RegisterAccountView(Context context) {

        super(context);
    }

    /**
     * Everything is built from the owner activity's base context, including the layout named
     * guild_registeraccount. initView must run before the handler is created, because the handler
     * writes to mSendMess.
     */
    public RegisterAccountView(Activity ownerActivity, IActivityManager activityMgr) {
        super(ownerActivity.getBaseContext(), ResUtil.getLayoutId(ownerActivity.getBaseContext(), "guild_registeraccount"));

        mContext = ownerActivity.getBaseContext();

        this.activityMgr = activityMgr;

        this.ownerActivity = ownerActivity;

        dbHelper = DBHelper.getInstance(mContext);

        initView();

        // Created with no Looper argument, so it is bound to the thread that builds this view. The
        // countdown TimerTask runs on a timer thread and posts here, so the button text is only
        // changed on this thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what carries the seconds left. Any positive value shows the wait text; zero
                // restores the button and stops the timer.
                if (msg.what > 0) {
                    mSendMess.setText(String.format("请%02d秒后重试", msg.what));
                } else {
                    mSendMess.setText("重新获取");
                    mSendMess.setEnabled(true);
                    timer.cancel();
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        postInvalidate();

        // Raised while this screen is attached and cleared in onDetachedFromWindow, so the shared
        // flag shows whether this screen is on screen.
        CommMessage.sifReturnLoginView = true;
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        CommMessage.sifReturnLoginView = false;
        if (timer != null) timer.cancel();   // 页面离开后不再倒计时
    }

    /**
     * Looks up each control by resource name through ResUtil and sends most taps to this view's
     * onClick. The eye icon and the agreement link get their own listeners.
     */
    private void initView() {

        /*初始化控件*/

        //获取验证码

        mSendMess = (TextView) findViewById(ResUtil.getId(mContext, "bb_code_send"));

        mSendMess.setOnClickListener(this);

        mSendMess.setClickable(true);

        //确认注册

        registsure = (TextView) findViewById(ResUtil.getId(mContext, "bb_register_confirm"));

        registsure.setOnClickListener(this);

        //取消注册

        registcancle = (ImageView) findViewById(ResUtil.getId(mContext, "bb_register_cancle"));

        registcancle.setOnClickListener(this);

        //用户名

        bb_user_txt = (EditText) findViewById(ResUtil.getId(mContext, "et_account"));

        // The email-address variation only sets the keyboard type; the watcher below still limits
        // the username to letters and digits.
        bb_user_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        bb_user_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips every character that is not an ASCII letter or digit, e.g. "ab c!1"
                // becomes "abc1". The setText call fires this watcher again, but the text then
                // matches result, so it does not loop.
                String text = bb_user_txt.getText().toString();
                String regStr = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regStr);
                Matcher m = p.matcher(text);
                String result = m.replaceAll("").trim();
                if (!text.equals(result)) {
                    bb_user_txt.setText(result);
                    //光标锁定到最后位置
                    bb_user_txt.setSelection(result.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //用户密码

        bb_password_txt = (EditText) findViewById(ResUtil.getId(mContext, "et_pass"));

        // The password field gets the same letters-and-digits filter as the username in the
        // watcher below.
        bb_password_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        //横屏输入时不使用全屏编辑界面

        bb_password_txt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        bb_password_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = bb_password_txt.getText().toString();
                String regStr = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regStr);
                Matcher m = p.matcher(text);
                String result = m.replaceAll("").trim();
                if (!text.equals(result)) {
                    bb_password_txt.setText(result);
                    //光标锁定到最后位置
                    bb_password_txt.setSelection(result.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //手机号

        bb_mobile_txt = (EditText) findViewById(ResUtil.getId(mContext, "et_phone"));

        //验证码

        bb_mess_code = (EditText) findViewById(ResUtil.getId(mContext, "et_iden"));

        guild_callcustom = (TextView) findViewById(ResUtil.getId(mContext, "guild_callcustom"));

        guild_certification = (TextView) findViewById(ResUtil.getId(mContext, "guild_certification"));

        guild_callcustom.setOnClickListener(this);

        guild_certification.setOnClickListener(this);

        // 显示密码

        et_eye = (ImageView) findViewById(ResUtil.getId(mContext, "et_eye"));

        // The selected state of the eye icon records whether the password is visible. It starts
        // unselected to match the hidden password input type.
        et_eye.setSelected(false);

        et_eye.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap flips the selected state, swaps the icon drawable and switches the
                // input type between hidden and visible password.
                if (et_eye.isSelected()) {

                    et_eye.setSelected(false);

                    et_eye.setBackgroundResource(ResUtil.getDrawableId(mContext, "guild_eye_off"));

                    bb_password_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    et_eye.setSelected(true);
                    et_eye.setBackgroundResource(ResUtil.getDrawableId(mContext, "guild_eye_on"));
                    bb_password_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        ll_agreement = (LinearLayout) findViewById(ResUtil.getId(mContext, "ll_agreement"));

        cb_agreement = (CheckBox) findViewById(ResUtil.getId(mContext, "cb_agreement"));

        link_agreement = (TextView) findViewById(ResUtil.getId(mContext, "link_agreement"));

        tv_agreement = (TextView) findViewById(ResUtil.getId(mContext, "tv_agreement"));

        // Must run after ll_agreement, cb_agreement and link_agreement are found, because
        // needCheckBoxAgreeMent hides the row or attaches the link listener.
        needCheckBox = needCheckBoxAgreeMent();
    }

    /**
     * 岱庙，八优需要复选框，其他项目不需要
     *
     * @return true-需要，false-不需要
     */
    private boolean needCheckBoxAgreeMent() {

        // A plain substring test on the configured API URL decides the case; when neither marker
        // is present, the agreement row is hidden and nothing else is wired up.
        String apiUrl = GuildBaseInfo.getInstance().getMetaUrl("API_URL");

        if (!apiUrl.contains(DAIMIAO) && !apiUrl.contains(BA_YOU)) {

            ll_agreement.setVisibility(View.GONE);

            return false;
        }

        link_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL is read again at click time, so the page follows the meta value as it
                // stands then.
                String url = GuildBaseInfo.getInstance().getMetaUrl("API_URL") + AGREEMENT_URL;

                WebViewActivity.start(getContext(), url, "游戏服务协议");
            }
        });

        return true;
    }

    /**
     * Returns true straight away when the checkbox is not required; otherwise it blocks
     * registration until the box is ticked.
     */
    private boolean verifyCheckBox() {

        if (needCheckBox && !cb_agreement.isChecked()) {

            Toast.makeText(getContext(), "请先确认已阅读《游戏服务协议》", Toast.LENGTH_LONG).show();

            // Turns the agreement text red as a hint; nothing here sets the colour back once the
            // box is ticked.
            tv_agreement.setTextColor(Color.parseColor("#FF0000"));

            return false;
        }

        return true;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler;

    /**
     * Time of the last tap seen, in epoch milliseconds, used by the onClick debounce.
     */
    private long lastTime = 0;

    /**
     * ID-card flag read from the register response's pop_reg_idcard; optInt makes it 0 when the
     * field is missing.
     */
    private int save_intauthenticate = 0;

    @Override
    public void onClick(View v) {
        // A tap within 1500 ms of the previous tap is dropped, and it still updates lastTime.
        // Example: taps at 0, 1000, 2000 and 3600 ms are handled at 0, dropped at 1000 and 2000
        // (each 1000 ms after the one before), and handled at 3600.
        long current = System.currentTimeMillis();

        if ((current - lastTime) < 1500) {
            lastTime = current;
            return;
        }
        lastTime = current;

        int id = v.getId();

        // Resource ids are looked up by name on each tap and compared with the tapped view's id;
        // the first match wins.
        if (id == ResUtil.getId(mContext, "bb_register_confirm")) {

            // The agreement check runs only for the confirm button; sending a code needs no ticked
            // box.
            if (!verifyCheckBox()) return;

            startRegisterRequest();

        } else if (id == ResUtil.getId(mContext, "bb_register_cancle")) {

            // Takes this screen off the stack before pushing a fresh LoginView, so the stack keeps
            // a single register screen.
            activityMgr.NewpopViewFromStack();

            //返回登陆界面

            activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));

        } else if (id == ResUtil.getId(mContext, "bb_code_send")) {

            // 获取验证码
            doSendCodeRequest();


        } else if (id == ResUtil.getId(mContext, "guild_callcustom")) {

            // Like the cancel branch it returns to a new LoginView, but it pops with
            // popViewFromStack rather than NewpopViewFromStack.
            activityMgr.popViewFromStack();

            activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));


        } else if (id == ResUtil.getId(mContext, "guild_certification")) {
            activityMgr.NewpopViewFromStack();

            activityMgr.pushViewToStack(new QuickRegisterView(ownerActivity, activityMgr));
        }
    }

    /**
     * Cancels whichever request task fields are set; a null field is skipped.
     */
    @Override
    public void stopSyncTask(boolean mayInterruptIfRunning) {
        if (null != registerAsyncTask)
            registerAsyncTask.cancel(mayInterruptIfRunning);
        if (null != registerPhoneAsyncTask)
            registerPhoneAsyncTask.cancel(mayInterruptIfRunning);
    }

    /**
     * 获取验证码请求操作
     */

    public void doSendCodeRequest() {

        // Fields are read and trimmed before checking. The checks run in order (username,
        // password, phone, network), and the first failure shows a toast and returns.
        final String user_name = bb_user_txt.getText().toString().trim();

        final String mobile_num = bb_mobile_txt.getText().toString().trim();

        // Stored in the field rather than a local, so a later registration callback reads whatever
        // was typed at the most recent request.
        originalPassword = bb_password_txt.getText().toString().trim();


        //判断输入框内容是否正确

        if (!Checker.checkUsername(user_name, getContext()).equals(Checker.IS_OK)) {
            //用户名尚未输入，弹出提示信息

            Toast.makeText(getContext(), TipMessSingle.four_usernil, Toast.LENGTH_LONG).show();

            return;

        } else if (!Checker.checkPassword(originalPassword, getContext()).equals(Checker.IS_OK)) {
            //密码尚未输入，弹出提示信息

            Toast.makeText(getContext(), TipMessSingle.five_passnil, Toast.LENGTH_LONG).show();

            return;

        } else if (!Checker.checkPhoneNumber(mobile_num, mContext).equals(Checker.IS_OK)) {
            //手机号为空

            Toast.makeText(mContext, TipMessSingle.five_mobilenil, Toast.LENGTH_SHORT).show();

            return;

        } else if (!NetworkImpl.isNetworkConnected(getContext())) {
            //网络连接错误

            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();

            return;
        }

        // The action name send_phone_verify tells the server this request is for a verification
        // code. A null map means GuildBaseInfo could not build the parameters.
        final Map<String, String> tempMap = GuildBaseInfo.getInstance().getSmscodeParamsWithPassGuide(this.getContext(), mobile_num, "send_phone_verify");

        if (tempMap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();

            return;
        }

        // doInBackground performs the HTTP call off the UI thread; onPostExecute parses the reply
        // and starts the countdown when it succeeds.
        registerPhoneAsyncTask = new SdkAsyncTask<String>() {
            @Override
            protected String doInBackground() {
                return HttpReq.doGuildRequest(tempMap);
            }

            @Override
            protected void onPostExecute(String getCodeResult) {

                Log.e("getCodeResult", "getCodeResult received");
                if (TextUtils.isEmpty(getCodeResult)) {
                    //网络错误处理

                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();

                    return;
                }

                try {

                    // The reply holds a state member with code and msg. It is fetched with
                    // getString and parsed again, which handles both a nested object and an object
                    // encoded as a string.
                    JSONObject serverResult = new JSONObject(getCodeResult);

                    String state = serverResult.getString("state");

                    JSONObject stateObj = new JSONObject(state);

                    int code = stateObj.getInt("code");//错误码

                    String msg = stateObj.optString("msg");//错误消息

                    // Only code 1 counts as success; any other code shows the server's msg text as
                    // a toast.
                    if (code != 1) {
                        //服务器返回的错误提示

                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

                        return;
                    }

                    String data = serverResult.getString("data");

                    JSONObject smsResult = new JSONObject(data);

                    Toast.makeText(mContext, "获取成功，验证码有效时间为1小时", Toast.LENGTH_LONG).show();


                    Log.e("bindphonemustsmscode", "bindphonemustsmscode sent");

                    //当获取短信验证码成功时，开始设置Task任务
                    mSendMess.setEnabled(false);
                    //启动定时任务
                    timer = new Timer();
                    //得到handler对象发送message，每隔1秒执行一次
                    TimerTask mTask = new TimerTask() {
                        // The first tick fires at once with 55, and each later tick sends one
                        // less. The 56th tick, 55 s in, sends 0, which re-enables the button and
                        // cancels the timer.
                        int i = 55;

                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = i--;

                            handler.sendMessage(msg);
                        }
                    };
                    // Zero delay and a 1000 ms period, so the button shows the wait text right
                    // away and updates once a second.
                    timer.schedule(mTask, 0, 1000);


                } catch (JSONException e) {
                    // Any parse failure in the reply, such as a missing state or data member, ends
                    // up here and shows the registration limit message.
                    Toast.makeText(mContext, "注册已达到上限", Toast.LENGTH_LONG).show();
                    Log.d("BindPhone", "registed phone returns error msg");
                    e.printStackTrace();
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

        registerPhoneAsyncTask.execute();
    }

    /**
     * 发起注册请求
     */

    public void startRegisterRequest() {

        // Checks username, password, a non-empty SMS code and network in that order. The phone
        // number goes to the server as typed, without a local format check.
        final String user_name = bb_user_txt.getText().toString().trim();

        final String mobile_num = bb_mobile_txt.getText().toString().trim();

        final String phone_code = bb_mess_code.getText().toString().trim();

        originalPassword = bb_password_txt.getText().toString().trim();

        //判断输入框内容是否正确
        if (!Checker.checkUsername(user_name, getContext()).equals(Checker.IS_OK)) {
            //用户名尚未输入，弹出提示信息

            Toast.makeText(getContext(), TipMessSingle.four_usernil, Toast.LENGTH_LONG).show();

            return;

        } else if (!Checker.checkPassword(originalPassword, getContext()).equals(Checker.IS_OK)) {
            //密码尚未输入，弹出提示信息

            Toast.makeText(getContext(), TipMessSingle.five_passnil, Toast.LENGTH_LONG).show();

            return;

        } else if (TextUtils.isEmpty(phone_code)) {

            Toast.makeText(mContext, TipMessSingle.five_codenil, Toast.LENGTH_SHORT).show();

            return;

        } else if (!NetworkImpl.isNetworkConnected(getContext())) {
            //网络连接错误

            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();

            return;
        }

        // 获取渠道号等信息
        final Map<String, String> tempMap = GuildBaseInfo.getInstance().
                getQuickRegisterParamsGuild(getContext(), mobile_num, originalPassword, phone_code, "register", user_name);

        // The map holds the phone, password, code, the register action and the username.
        if (tempMap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
            return;
        }

        // This register task overwrites the reference to any code request task, so stopSyncTask
        // cancels this one from now on.
        registerPhoneAsyncTask = new SdkAsyncTask<String>() {
            @Override
            protected String doInBackground() {
                return HttpReq.doGuildRequest(tempMap);
            }

            @Override
            protected void onPostExecute(String regResult) {

                if (TextUtils.isEmpty(regResult)) {
                    //网络错误处理
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                    return;
                }
                //json格式，解析反馈信息

                try {

                    Log.e("regisrst", "regisrst received");

                    JSONObject serverResult = new JSONObject(regResult);

                    String state = serverResult.getString("state");

                    JSONObject stateObj = new JSONObject(state);

                    int code = stateObj.getInt("code");//错误码

                    String msg = stateObj.optString("msg");//错误消息

                    if (code != 1) {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // An empty data member after a code of 1 ends the callback silently: nothing
                    // is saved and no screen changes.
                    String data = serverResult.optString("data");

                    if (TextUtils.isEmpty(data))
                        return;

                    JSONObject userObj = new JSONObject(data);

                    String uid = userObj.optString("id");

                    String username = userObj.optString("name");

                    String ticket = userObj.optString("ticket");


                    // pop_reg_phone is read with getString, so if it is missing a JSONException
                    // skips all the saving below and only prints the stack trace.
                    String pop_reg_phone = userObj.getString("pop_reg_phone");

                    save_intauthenticate = userObj.optInt("pop_reg_idcard");

                    // Hands the whole user object to MoneyDiscountHelper before the account is
                    // saved.
                    MoneyDiscountHelper.applyDiscountValue(getContext(), userObj);

                    //保存当前账户到本地

                    DBHelper.SDK_ACCOUNT account = new DBHelper.SDK_ACCOUNT();

                    // Marks the new account for auto-login and stores the typed password along
                    // with the server's id and name.
                    account.auto_login = 1;

                    account.user_name = username;

                    account.user_password = originalPassword;

                    account.is_valid = AccountHelper.ACCOUNT_VALID;

                    account.user_id = uid;

                    //更新静态账户列表信息

                    AccountHelper.Local_Account local_account = new AccountHelper.Local_Account();

                    local_account.username = username;

                    local_account.password = originalPassword;

                    local_account.isValid = AccountHelper.ACCOUNT_VALID;

                    // Updates the in-memory account list first; the database below is updated if
                    // the account exists and inserted otherwise.
                    AccountHelper.updateLocalAccounts(local_account);

                    // 更新账户信息到数据库

                    if (dbHelper.isAccountPresent(account)) {

                        dbHelper.updateAccount(account); // 更新登录账户信息到数据库

                    } else {

                        dbHelper.insertNewAccount(account);// 插入账户信息到数据库
                    }

                    //登录成功回调信息 QdLoginResult 为登录信息对象

                    final QdLoginResult result = new QdLoginResult(uid, username, ticket, "1", "0", "1");

                    // Session state held in static fields that other screens read; the real type
                    // is set to register here and may be changed to login in case 0 below.
                    CommMessage.currentUserName = username;

                    CommMessage.currentPassword = originalPassword;

                    CommMessage.setRealType("register");//login register autologin

                    // The authenticate value comes from LoginSwitchManage, turned into a string by
                    // concatenation.
                    GuildBaseInfo.getInstance().SetLoginAuMess(username, originalPassword, LoginSwitchManage.getInstance().result_authenticate + "");

                    GuildBaseInfo.setAcctsInfo(username, uid, originalPassword);

                    // pop_reg_phone is parsed as an int and, together with the ID-card flag,
                    // CheckLoginStateUtil.getState turns it into a next-step code.
                    int ret = CheckLoginStateUtil.getState(Integer.parseInt(pop_reg_phone), save_intauthenticate);

                    // Passed to BindPhoneMustView; true only when pop_reg_phone parses to exactly
                    // 2.
                    boolean blindingMust = Integer.parseInt(pop_reg_phone) == 2;

                    // 0 finishes login at once; 1 and 2 share the real-name screen by falling
                    // through; any other value opens the phone binding screen, which gets the
                    // result, password and uid to finish login later.
                    switch (ret) {

                        // Finishing here changes the real type to login before the success
                        // callback runs.
                        case 0:

                            CommMessage.setRealType("login");
                            activityMgr.notifyLoginSuccess(result);

                            activityMgr.finishDialogOrActivity();
                            break;
                        case 1:

                        case 2:

                            activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr));

                            break;
                        default:

                            activityMgr.pushViewToStack(new BindPhoneMustView(ownerActivity, activityMgr, blindingMust, result, originalPassword, uid));
                            break;
                    }

                    // 注册回调给sdk调用者

                    FancyManager.getInstance().CallRegister(0, "mobile");


                } catch (JSONException e) {
                    // Any JSON failure only prints the stack trace; no toast or navigation
                    // follows, and the caller is not told about the registration.
                    e.printStackTrace();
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

        registerPhoneAsyncTask.execute();
    }
}
