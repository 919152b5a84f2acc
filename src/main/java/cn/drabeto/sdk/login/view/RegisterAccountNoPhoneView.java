/*
 * Shows a registration form that takes only a username and a password, checks the input and sends
 * the registration request on an SdkAsyncTask. As the user types, both inputs are filtered down to
 * ASCII letters and digits. A confirm tap passes a click debounce and the agreement check, then
 * startToRegister checks both fields and the network and submits the parameters built by
 * GuildBaseInfo. A successful reply saves the account through DBHelper and AccountHelper and
 * updates shared static login state in CommMessage, GuildBaseInfo and GlobalConfig. activityMgr
 * then either finishes with the login result or pushes a real-name or phone-binding view.
 */
package cn.drabeto.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import cn.drabeto.sdk.config.GlobalConfig;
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
import cn.drabeto.sdk.utils.SpMmkvUtils;
import cn.drabeto.sdk.utils.TipMessSingle;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button in its layout, and overrides stopSyncTask so the
 * view's owner can cancel a pending request.
 */
public class RegisterAccountNoPhoneView extends BaseView {


    private EditText normal_username_input;
    private EditText normal_password_input;
    /**
     * Set once in initView; when false the agreement row is hidden and verifyCheckBox lets every
     * submit through.
     */
    private boolean needCheckBox;

    private Context mContext;
    private IActivityManager activityMgr;
    /**
     * The Activity passed in, used to build the next views and as the async task's owner; mContext
     * holds its base context.
     */
    private Activity ownerActivity;
    private DBHelper dbHelper;

    private CheckBox cb_agreement;
    private LinearLayout ll_agreement;
    private TextView tv_agreement;
    private TextView link_agreement;
    /**
     * Appended to the API_URL meta value to form the address of the agreement page.
     */
    private static final String AGREEMENT_URL = "/mobile/float/game_agreement";

    public RegisterAccountNoPhoneView(Activity activity, IActivityManager mgr) {
        // The layout id is looked up by name through ResUtil; initView runs last because it looks
        // up views by id and keeps them in the fields.
        super(activity.getBaseContext(),
                ResUtil.getLayoutId(activity.getBaseContext(), "guild_registeraccountnophone"));
        mContext = activity.getBaseContext();
        this.activityMgr = mgr;
        ownerActivity = activity;
        dbHelper = DBHelper.getInstance(mContext);
        initView();
    }

    public RegisterAccountNoPhoneView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Raises the shared static flag for as long as this view is attached; onDetachedFromWindow
        // lowers it again.
        postInvalidate();
        CommMessage.sifReturnLoginView = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommMessage.sifReturnLoginView = false;
    }

    private void initView() {
        TextView mobile_regist1 = (TextView) findViewById(ResUtil.getId(mContext, "guild_mobile_regist1"));
        mobile_regist1.setOnClickListener(this);
        TextView tv_guild_register_confirm = (TextView) findViewById(ResUtil.getId(mContext, "guild_login_confirm_me"));
        tv_guild_register_confirm.setOnClickListener(this);
        ImageView guild_login_cancle_me = (ImageView) findViewById(ResUtil.getId(mContext, "guild_login_cancle_me"));
        guild_login_cancle_me.setOnClickListener(this);
        normal_username_input = (EditText) findViewById(ResUtil.getId(mContext, "guild_login_username_et"));
        // Stops the keyboard from switching to the full-screen extract editor, so the form stays
        // visible while typing.
        normal_username_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        normal_username_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        normal_username_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                String username = normal_username_input.getText().toString();
                Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");
                Matcher matcher = pattern.matcher(username);
                // Removes every character outside a-z, A-Z and 0-9, so "ab_c 1" becomes "abc1".
                username = matcher.replaceAll("").trim();
                // setText fires this watcher again, but on that pass nothing is left to strip, so
                // this equality check ends the recursion.
                if (!username.equals(normal_username_input.getText().toString())) {
                    normal_username_input.setText(username);
                    // Moves the cursor to the end, because replacing the text would otherwise
                    // leave it at the start.
                    normal_username_input.setSelection(normal_username_input.getText().toString().length());
                }

            }
        });
        normal_password_input = (EditText) findViewById(ResUtil.getId(mContext, "guild_normal_regist_mess"));
        normal_password_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        normal_password_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                String password = normal_password_input.getText().toString();
                Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");
                Matcher matcher = pattern.matcher(password);
                // Same filter as the username, so a password can never contain symbols or spaces.
                password = matcher.replaceAll("").trim();

                if (!password.equals(normal_password_input.getText().toString())) {
                    normal_password_input.setText(password);
                    normal_password_input.setSelection(normal_password_input.getText().toString().length());
                }

            }
        });

        TextView hadaccount_tologin = (TextView) findViewById(ResUtil.getId(mContext, "guild_hadaccount_tologin"));
        hadaccount_tologin.setOnClickListener(this);
        guild_passseen = (ImageView) findViewById(ResUtil.getId(mContext, "guild_passseen"));
        // Starts unselected to match the hidden-password input; onClick flips the selection and
        // the input type together.
        guild_passseen.setSelected(false);
        guild_passseen.setOnClickListener(this);

        ll_agreement = findViewById(ResUtil.getId(mContext, "ll_agreement"));
        cb_agreement = findViewById(ResUtil.getId(mContext, "cb_agreement"));
        link_agreement = findViewById(ResUtil.getId(mContext, "link_agreement"));
        tv_agreement = findViewById(ResUtil.getId(mContext, "tv_agreement"));
        // Must follow the lookups above, since needCheckBoxAgreeMent uses ll_agreement and
        // link_agreement.
        needCheckBox = needCheckBoxAgreeMent();
    }


    /**
     * Returns true and wires the agreement link only when the API_URL meta value contains DAIMIAO
     * or BA_YOU; otherwise it hides the whole agreement row and returns false.
     */
    private boolean needCheckBoxAgreeMent() {

        //仅这两个接口域名需要游戏服务协议
        if (GuildBaseInfo.getInstance().getMetaUrl("API_URL").contains(DAIMIAO) ||
                GuildBaseInfo.getInstance().getMetaUrl("API_URL").contains(BA_YOU)) {
            link_agreement.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the in-app web view at API_URL plus AGREEMENT_URL, titled with the
                    // agreement name.
                    String url = GuildBaseInfo.getInstance().
                            getMetaUrl("API_URL") + AGREEMENT_URL;
                    WebViewActivity.start(getContext(),
                            url,
                            "游戏服务协议");
                }
            });
            return true;
        } else {
            ll_agreement.setVisibility(View.GONE);
            return false;
        }
    }

    private static final String DAIMIAO = "daimiao";

    private static final String BA_YOU = "bayou";

    /*检查是否已勾选协议*/
    private boolean verifyCheckBox() {
        // When the box is required but unchecked, shows a toast, turns the label red and blocks
        // the submit.
        if (needCheckBox && !cb_agreement.isChecked()) {
            Toast.makeText(getContext(), "请先确认已阅读《游戏服务协议》",
                    Toast.LENGTH_LONG).show();
            tv_agreement.setTextColor(Color.parseColor("#FF0000"));
            return false;
        }
        return true;
    }

    private void startToRegister() {
        // Checker must return IS_OK for the username and then for the password; on the first
        // failure the matching toast in the else branches below is shown and nothing is sent.
        String username = normal_username_input.getText().toString().trim();
        String passwsord = normal_password_input.getText().toString().trim();
        if (Checker.checkUsername(username, getContext()).equals(Checker.IS_OK)) {
            if (Checker.checkPassword(passwsord, getContext()).equals(Checker.IS_OK)) {
                if (!NetworkImpl.isNetworkConnected(getContext())) {
                    Toast.makeText(getContext(), TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                    return;
                }
                // Builds the request parameters for the "register" action; a null map stops here
                // with a toast, before any task or waiting dialog starts.
                final Map<String, String> regMap = GuildBaseInfo.getInstance()
                        .getRegisterNoPhoneparamsGuild(getContext(), username, passwsord, "register");
                if (regMap == null) {
                    Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Final copies so the anonymous task below can use the submitted values when the
                // reply arrives.
                final String userName = username;
                final String pass = passwsord;
                registerAsyncTask = new SdkAsyncTask<String>() {

                    @Override
                    protected String doInBackground() {
                        // The reply string from this request is what onPostExecute receives.
                        return HttpReq.doGuildRequest(regMap);
                    }

                    @Override
                    protected void onPostExecute(String registerRst) {
                        // Closes the waiting dialog before any check, so the error, failure and
                        // success paths all clear it.
                        activityMgr.cancelWaitingDialog();
                        if (TextUtils.isEmpty(registerRst)) {
                            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.e("regisrst", "regisrst");
                        JSONObject json = null;
                        try {
                            json = new JSONObject(registerRst);
                            // The reply nests its status as JSON text under "state"; any code
                            // other than 1 shows the server's msg and stops, and parse errors go
                            // to the catch below and leave the form open.
                            String state = json.getString("state");
                            JSONObject jsonState = new JSONObject(state);
                            int code = jsonState.getInt("code");
                            String msg = jsonState.optString("msg");
                            if (code != 1) {
                                Toast.makeText(getContext(), msg,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // A success with empty data returns here, without saving the
                                // account or navigating.
                                String responseData = json.optString("data");
                                if (TextUtils.isEmpty(responseData)) {
                                    return;
                                }
                                JSONObject jsonData = new JSONObject(responseData);
                                String userId = jsonData.optString("id");
                                String userTicket = jsonData.optString("ticket");
                                // expires_in is kept as text; optInt gives 0 when the key is
                                // missing, so the value becomes "0".
                                String legistTime = String.valueOf(jsonData.optInt("expires_in"));
                                //保存悬浮窗地址
                                if (!TextUtils.isEmpty(jsonData.optString("float_window_url"))) {
                                    String floatUrl = jsonData.getString("float_window_url");
                                    SpMmkvUtils.putValue(getOwnerActivity(), "KEY_HTTPS_FLOAT_URL", floatUrl);
                                }
                                //折扣
                                MoneyDiscountHelper.applyDiscountValue(getContext(), jsonData);

                                FancyManager.getInstance().CallRegister(0,"mobile");

                                // Saves the account with auto_login set to 1, updating the row
                                // when dbHelper already has it and inserting it otherwise.
                                DBHelper.SDK_ACCOUNT acct = new DBHelper.SDK_ACCOUNT();
                                acct.auto_login = 1;
                                acct.user_name = userName;
                                acct.user_password = pass;
                                acct.is_valid = AccountHelper.ACCOUNT_VALID;
                                acct.user_id = userId;
                                boolean isAcctPresent = dbHelper.isAccountPresent(acct);
                                if (isAcctPresent) {
                                    dbHelper.updateAccount(acct);
                                } else {
                                    dbHelper.insertNewAccount(acct);
                                }
                                // The account also goes into AccountHelper's local account list,
                                // marked valid.
                                AccountHelper.Local_Account localJzyxAccount = new AccountHelper.Local_Account();
                                localJzyxAccount.username = userName;
                                localJzyxAccount.password = pass;
                                localJzyxAccount.isValid = AccountHelper.ACCOUNT_VALID;
                                AccountHelper.updateLocalAccounts(localJzyxAccount);

                                AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account(userName, pass,
                                        AccountHelper.ACCOUNT_VALID, System.currentTimeMillis()));
                                // Built once and used both by case 0 and by the phone-binding
                                // view.
                                final QdLoginResult loginResult = new QdLoginResult(userId, userName,
                                        userTicket, legistTime, "0", "1");
                                // Shared static fields that hold the new account as the current
                                // login.
                                CommMessage.currentUserName = userName;
                                CommMessage.currentPassword = pass;

                                GuildBaseInfo.getInstance().SetLoginAuMess(userName, pass,
                                        "" + LoginSwitchManage.getInstance().result_authenticate);

                                GuildBaseInfo.getInstance().setAccountInfo(userName, pass, userId);
                                GuildBaseInfo.setAcctsInfo(userName, userId, pass);
                                CommMessage.setRealType("register");
                                // pop_reg_phone is read as a string and parsed; registPhone is
                                // true only when it equals 2 and is passed on to
                                // BindPhoneMustView.
                                int switchPhone = Integer.parseInt(jsonData.getString("pop_reg_phone"));
                                int switchReal = jsonData.optInt("pop_reg_idcard");
                                /**
                                 * 记录实名弹窗开关
                                 */
                                GlobalConfig.sRegCard = switchReal;

                                // CheckLoginStateUtil combines the two switches into the case
                                // number used by the switch below.
                                int resultNum = CheckLoginStateUtil.getState(switchPhone, switchReal);
                                boolean registPhone = switchPhone == 2;

                                // 0 finishes the login at once and sets the real type back to
                                // "login"; 1 falls through to 2, and both push the mandatory
                                // real-name view; any other value pushes the phone-binding view
                                // with the login result.
                                switch (resultNum) {
                                    case 0:
                                        CommMessage.setRealType("login");
                                        activityMgr.notifyLoginSuccess(loginResult);
                                        activityMgr.finishDialogOrActivity();
                                        break;
                                    case 1:

                                    case 2:
                                        RealViewMust realAuthView =
                                                new RealViewMust(ownerActivity, activityMgr);
                                        activityMgr.pushViewToStack(realAuthView);
                                        break;
                                    default:
                                        BindPhoneMustView bindPhoneMustView = new BindPhoneMustView(ownerActivity, activityMgr,
                                                registPhone, loginResult, pass, userId);
                                        activityMgr.pushViewToStack(bindPhoneMustView);
                                        break;

                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();  //解析出错
                        }
                    }

                    @Override
                    public Activity getOwnerActivity() {
                        return ownerActivity;
                    }

                    @Override
                    protected void onCancelled() {

                    }
                };
                // The waiting dialog is shown once the task starts; onPostExecute closes it.
                registerAsyncTask.execute();
                activityMgr.showWaitingDialog();
            } else {
                Toast.makeText(getContext(), TipMessSingle.four_passnil, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getContext(), TipMessSingle.four_usernil, Toast.LENGTH_LONG).show();
        }
    }


    private ImageView guild_passseen;

    /**
     * Null until the first submit, then replaced on each submit, so stopSyncTask reaches only the
     * latest task.
     */
    private SdkAsyncTask<String> registerAsyncTask = null;


    /**
     * Time of the last tap in milliseconds; its start value of 0 lets the first tap through.
     */
    private long lastTime = 0;

    @Override
    public void onClick(View view) {
        long nowTime = System.currentTimeMillis();
        // A tap within 1500 ms of the previous one is ignored but still resets the timer: taps at
        // 0, 1000 and 2000 ms run only the first, and a tap at 3600 ms runs again.
        if (nowTime - lastTime < 1500) {
            lastTime = nowTime;
            return;
        }
        lastTime = nowTime;
        int id = view.getId();
        if (id == ResUtil.getId(mContext, "guild_mobile_regist1")) {
            // Opens the quick registration view on top of this one, which stays on the stack.
            QuickRegisterView quickRegView = new QuickRegisterView(ownerActivity, activityMgr);
            activityMgr.pushViewToStack(quickRegView);
        } else if (id == ResUtil.getId(mContext, "guild_login_confirm_me")) {
            // The agreement check runs before any field check or request.
            if (!verifyCheckBox()) {
                return;
            }
            startToRegister();
        } else if (id == ResUtil.getId(mContext, "guild_login_cancle_me")) {
            Log.e("nophonecancel", "nophonecancel");
            // Cancel and "had account" do the same thing: take this view off the stack and push a
            // new LoginView in its place.
            activityMgr.popViewFromStack();
            LoginView loginView = new LoginView(ownerActivity, activityMgr);
            activityMgr.pushViewToStack(loginView);
        } else if (id == ResUtil.getId(mContext, "guild_hadaccount_tologin")) {
            activityMgr.popViewFromStack();
            LoginView loginView = new LoginView(ownerActivity, activityMgr);
            activityMgr.pushViewToStack(loginView);
        } else if (id == ResUtil.getId(mContext, "guild_passseen")) {
            // The selected state tracks whether the password is shown; each tap flips it and sets
            // the matching icon and input type.
            if (guild_passseen.isSelected()) {
                guild_passseen.setSelected(false);
                guild_passseen.setBackgroundResource(ResUtil.getDrawableId(mContext, "guild_eye_off"));
                normal_password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                guild_passseen.setSelected(true);
                guild_passseen.setBackgroundResource(ResUtil.getDrawableId(mContext, "guild_eye_on"));
                normal_password_input.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    }

    @Override
    public void stopSyncTask(boolean mayInterruptIfRunning) {
        // Forwards the interrupt choice to the pending task; before the first submit there is
        // nothing to cancel.
        if (registerAsyncTask != null)
            registerAsyncTask.cancel(mayInterruptIfRunning);
    }

}
