/*
 * Drives the phone-based password recovery screen: the user requests an SMS code, then submits it
 * to get the list of games bound to that phone. getCodeReq and bindReq each check the inputs,
 * build request parameters through GuildBaseInfo, run HttpReq.doGuildRequest on an SdkAsyncTask
 * and parse a JSON reply whose "state" object carries a code (1 means success) and a msg. A Timer
 * drives a countdown on the send button, and the Handler moves each tick onto the thread that
 * built the view. The class also stores the remembered account's password in static fields shared
 * with LoginView and CommMessage, and has an adapter whose rows can delete saved accounts.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabeto.sdk.FancyManager;
import cn.drabeto.sdk.baseview.BaseView;
import cn.drabeto.sdk.baseview.IActivityManager;
import cn.drabeto.sdk.common.utils.NetworkImpl;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.SdkAsyncTask;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.DeleteUserDialog;
import cn.drabeto.sdk.login.utils.AccountHelper;
import cn.drabeto.sdk.login.utils.DBHelper;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.TipMessSingle;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One view on the activity manager's view stack; onClick routes taps to the SMS request, the code
 * submission, the support chat or a return to LoginView.
 */
public class FindPassMain extends BaseView implements AdapterView.OnItemClickListener
{
    /**
     * The owner activity's base context, used for resource lookups and toasts.
     */
    private Context mContext;

    /**
     * Trimmed SMS code that onClick stores just before bindReq reads it.
     */
    private String ucode = "";

    private IActivityManager activityMgr;

    private TextView mSendMess;

    private EditText phone_input;

    private EditText code_input;

    //用于向服务器请求绑定手机并获取短信验证码
    private SdkAsyncTask<String> bindPhoneAsyncTask = null;


    // ------------删除管理
    private DBHelper dbHelper = null;
    /**
     * Valid accounts from the database; index 0 is the one used as the default password.
     */
    private ArrayList<DBHelper.SDK_ACCOUNT> db_valid_accts = new ArrayList<>();
    /**
     * Accounts from the local account file; here the last element is the one treated as current.
     */
    ArrayList<AccountHelper.Local_Account> local_valid_accts = new ArrayList<>();

    private LayoutInflater inflater = null;
    /**
     * Set to 1 when the delete button tapped was on row position 1, otherwise 0; onDelete uses it
     * to choose the fallback account.
     */
    private static int currentpostion;
    private PopupWindow popupWindow = null;
    private AccountShowAdatper adapter = null;
    /**
     * Rows shown by AccountShowAdatper and read by onItemClick by position.
     */
    private ArrayList<Account> acctArray = new ArrayList<Account>();
    /**
     * Static, so its value is shared by every instance and read from other classes; it holds the
     * password of the account treated as current.
     */
    public static String staticpassword = "";
    /**
     * Set to "0" by each constructor and overwritten from a delete button's tag.
     */
    public static String savepoint;
    public static String staticusername;
    public static String staticdeleteusername;
    /**
     * Follows staticpassword in most updates, and becomes CommMessage.currentPassword after a
     * delete.
     */
    private static String temppass;

    private DeleteUserDialog deleteDialog;

    /**
     * Points at the most recently built instance.
     */
    public static FindPassMain Viewtext;

    /**
     * Created again on each successful code request; both the handler and onDetachedFromWindow
     * cancel it.
     */
    private Timer timer;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread running
     * the constructor. The TimerTask runs on the Timer's own thread and changes the button only
     * through this handler.
     */
    private Handler handler;

    private Activity ownerActivity;

    public FindPassMain(Activity ownerActivity, IActivityManager activityMgr)
    {
        // Layout and ids are looked up by name at runtime through ResUtil, not through generated R
        // constants.
        super(ownerActivity.getBaseContext(), ResUtil.getLayoutId(ownerActivity.getBaseContext(), "guild_find_password"));
        mContext = ownerActivity.getBaseContext();

        handler = new Handler()
        {
            public void handleMessage(android.os.Message msg)
            {
                super.handleMessage(msg);
                // msg.what is the seconds left. For example, 5 shows "请05秒后重试", and 0 re-enables
                // the button and stops the timer.
                if (msg.what > 0) {
                    mSendMess.setText(String.format("请%02d秒后重试", msg.what));
                } else {
                    mSendMess.setText("重新获取");
                    mSendMess.setEnabled(true);
                    timer.cancel();
                }
            }
        };
        this.activityMgr = activityMgr;
        this.ownerActivity = ownerActivity;
        inflater = LayoutInflater.from(getContext());
        dbHelper = DBHelper.getInstance(getContext());
        // initView must run before anything touches mSendMess or the inputs, because they start
        // out null.
        initView();
        savepoint = "0";
        Viewtext = FindPassMain.this;
        // Any exception from reading the stored accounts is printed and dropped, so the view is
        // still built with staticpassword left as it was.
        try {
            initAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the starting password in this order: newest database account, then the last local
     * account, then an account from the older SDK storage, which is first copied into the local
     * file. If none exist, the password is "".
     */
    private void initAccount()
    {

        db_valid_accts = dbHelper.getAllValidAccounts();
        local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
        //--------------------------------兼容旧版本的sdk的用户登录信息获取到-------------------------
        //从旧版sdk中获取上一个登录的用户信息（如果本地没有帐号数据的话）
        AccountHelper.Local_Account oldsdkAccount = AccountHelper.getLastestLoginAccountFromOldSdk();

        if (db_valid_accts.size() > 0) {
            staticpassword = db_valid_accts.get(0).user_password;
        } else if (local_valid_accts.size() > 0) {
            staticpassword = local_valid_accts.get(local_valid_accts.size() - 1).password;
        } else if (oldsdkAccount.username != null && !"".equals(oldsdkAccount.username)) {
            //如果存在旧版本的sdk用户登录数据，添加到新的数据文件保存中
            oldsdkAccount.last_login_time = System.currentTimeMillis();
            // The older-SDK account is marked valid and stamped with the current time before it is
            // saved, so the new account file keeps it as a valid account.
            oldsdkAccount.isValid = AccountHelper.ACCOUNT_VALID;
            AccountHelper.updateLocalAccounts(oldsdkAccount);
            staticpassword = oldsdkAccount.password;
        } else {
            staticpassword = "";
        }

    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        postInvalidate();
        updateAccount();
    }

    /**
     * Runs each time the view is attached, so an account chosen elsewhere is picked up. If nothing
     * matches, staticpassword and temppass keep their old values.
     */
    private void updateAccount()
    {
        db_valid_accts = dbHelper.getAllValidAccounts();
        // Once a user has been picked, CommMessage.currentPassword takes priority over both stored
        // sources.
        if (LoginView.chooseCurrentUser) {
            staticpassword = CommMessage.currentPassword;
            temppass = CommMessage.currentPassword;
        } else {
            if (db_valid_accts.size() > 0) {
                DBHelper.SDK_ACCOUNT account = db_valid_accts.get(0);
                staticpassword = account.user_password;
                temppass = account.user_password;
            } else {
                // The local file is read only when the database has no valid accounts.
                local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
                if (local_valid_accts.size() > 0) {
                    AccountHelper.Local_Account account_local = local_valid_accts.get(local_valid_accts.size() - 1);
                    staticpassword = account_local.password;
                    temppass = account_local.password;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (timer != null) timer.cancel();   // 页面离开后不再倒计时
    }


    /**
     * Looks up every widget by its resource name and registers this view as the click listener, so
     * all taps come through onClick.
     */
    private void initView()
    {
        phone_input = (EditText) findViewById(ResUtil.getId(mContext, "guild_findpass_main_phone"));
        // Stops the keyboard from opening the full-screen extract editor, for example in
        // landscape.
        phone_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        code_input = (EditText) findViewById(ResUtil.getId(mContext, "guild_findpass_main_mess"));
        code_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        TextView confirm = (TextView) findViewById(ResUtil.getId(mContext, "guild_findpass_main_confirm"));
        confirm.setOnClickListener(this);

        ImageView cancle = (ImageView) findViewById(ResUtil.getId(mContext, "guild_findpass_main_cancle"));//左上角界面关闭
        cancle.setOnClickListener(this);
        mSendMess = (TextView) findViewById(ResUtil.getId(mContext, "guild_findpass_main_send_mess"));
        mSendMess.setOnClickListener(this);
        mSendMess.setClickable(true);

        TextView web = (TextView) findViewById(ResUtil.getId(mContext, "guild_webus"));
        web.setOnClickListener(this);

    }


    @Override
    public void onClick(View v)
    {
        // Ids come from name lookups at runtime and are not compile-time constants, so the
        // dispatch uses if/else instead of a switch.
        if (v.getId() == ResUtil.getId(mContext, "guild_webus")) {
            FancyManager.getInstance().serviceSDK.startChatPage(getContext());
        } else if (v.getId() == ResUtil.getId(mContext, "guild_findpass_main_send_mess")) {
            getCodeReq();
        } else if (v.getId() == ResUtil.getId(mContext, "guild_findpass_main_confirm")) {
            ucode = code_input.getText().toString().trim();
            bindReq();
        } else if (v.getId() == ResUtil.getId(mContext, "guild_findpass_main_cancle")) {
            // Closing this screen removes it from the stack and pushes a new LoginView in its
            // place.
            activityMgr.NewpopViewFromStack();
            activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));

        }

    }


    /**
     * Sends the phone number to request an SMS code. It stops with a toast if the phone is empty,
     * the network is down or no parameter map could be built. A waiting dialog stays up until the
     * reply arrives.
     */
    public void getCodeReq()
    {
        String phone = phone_input.getText().toString().trim();
        // 判断输入内容是否正确
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(mContext, TipMessSingle.two_mobilenil, Toast.LENGTH_LONG).show();
            return;
        }
        if (!NetworkImpl.isNetworkConnected(getContext())) {
            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
            return;
        }
        final Map tempMap = GuildBaseInfo.getInstance().getRegisterSmsCodeParamsGuide(getContext(), phone, "send_phone_verify");
        if (null == tempMap) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored in a field that bindReq also assigns, so the field holds whichever request was
        // started last.
        bindPhoneAsyncTask = new SdkAsyncTask<String>() {
            @Override
            protected String doInBackground()
            {
                return HttpReq.doGuildRequest(tempMap);
            }

            @Override
            protected void onPostExecute(String result)
            {
                // The dialog is closed before parsing starts, so a JSON error below still leaves
                // the UI usable.
                activityMgr.cancelWaitingDialog();
                // the response carries the verification code, so only its presence is logged
                Log.e("findpassmainret", "findpassmainret" + (result == null ? "null" : "received"));
                // A null reply is turned into "" so that one branch handles both as a network
                // error.
                if (null == result) {
                    result = "";
                }
                if (result.equals("")) {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject root = new JSONObject(result);
                        // "state" is read as a string and parsed again, which works whether the
                        // server sends it as a nested object or as JSON text.
                        String state = root.getString("state");
                        JSONObject objstate = new JSONObject(state);
                        int code = objstate.getInt("code");
                        String msg = objstate.optString("msg");
                        // Only code 1 counts as success; for any other code the server's msg is
                        // shown as it is.
                        if (code == 1) {
                            String data = root.getString("data");
                            JSONObject objdata = new JSONObject(data);
                            Log.e("findpasssfindmes", "findpasssfindmes");
                            String usercode = objdata.getString("code");
                            // The code returned by the server is kept in CommMessage.sFindCode for
                            // other classes to read.
                            CommMessage.sFindCode = usercode;
                            Toast.makeText(mContext, "获取成功，验证码有效时间为1小时", Toast.LENGTH_LONG).show();

                            // The button stays disabled until the handler receives a tick with
                            // value 0.
                            mSendMess.setEnabled(false);
                            timer = new Timer();
                            TimerTask task = new TimerTask()
                            {
                                // Each run sends i and then lowers it by one: 55, 54, … 0. The
                                // tick with 0 arrives about 55 seconds after the first one and
                                // ends the countdown.
                                int i = 55;

                                @Override
                                public void run()
                                {
                                    android.os.Message msg = new Message();
                                    msg.what = i--;
                                    handler.sendMessage(msg);
                                }
                            };
                            // The first tick runs at once, then one every 1000 ms.
                            timer.schedule(task, 0, 1000);
                        } else {
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Log.d("BindPhone", "Server returns error msg");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onCancelled()
            {
            }

            @Override
            public Activity getOwnerActivity()
            {
                return ownerActivity;
            }
        };

        bindPhoneAsyncTask.execute();
        activityMgr.showWaitingDialog();

    }

    /**
     * Submits the phone number and the SMS code to get the games bound to that phone. It needs
     * ucode to have been set first, as onClick does. On success it replaces this view with
     * AccountListViewNew.
     */
    public void bindReq()
    {
        // 检查输入框
        if (code_input.getText().toString().equals("")) {
            Toast.makeText(mContext, TipMessSingle.two_codenil, Toast.LENGTH_LONG).show();
            return;
        }
        // The emptiness check above looks at the raw text, while the request uses ucode, which
        // holds the trimmed text.
        final String uphone = phone_input.getText().toString().trim();
        if (TextUtils.isEmpty(uphone)) {
            Toast.makeText(mContext, TipMessSingle.two_mobilenil, Toast.LENGTH_LONG).show();
            return;
        }
        if (!NetworkImpl.isNetworkConnected(getContext())) {
            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
            return;
        }
        // The parameters combine the trimmed phone, the stored ucode and the action name
        // "phone_user_list".
        final Map tempMap = GuildBaseInfo.getInstance().getFindPassUserListParams(getContext(), uphone, ucode, "phone_user_list");
        if (null == tempMap) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
            return;
        }
        bindPhoneAsyncTask = new SdkAsyncTask<String>() {
            @Override
            protected String doInBackground()
            {
                // the parameters hold the verification code, so they are not logged
                Log.e("FindPasssParam", "FindPasssParam");
                return HttpReq.doGuildRequest(tempMap);
            }

            @Override
            protected void onPostExecute(String result)
            {
                activityMgr.cancelWaitingDialog();
                Log.e("FindPasssrst", "FindPasssrst" + result);
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                } else {
                    //{"state":{"code":1,"msg":"成功"},"data":[{"id":"1112879","name":"游戏名1"},{"id":"1112877","name":"游戏名2"}]}
                    try {
                        JSONObject root = new JSONObject(result);
                        String state = root.getString("state");
                        JSONObject objstate = new JSONObject(state);
                        // The server's msg is shown before the code is checked, so the user sees
                        // it on success and on failure.
                        String msg = objstate.optString("msg");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        int code = objstate.getInt("code");
                        if (code == 1) {
                            String data = root.getString("data");
                            // Each element must have both "id" and "name"; if either is missing a
                            // JSONException is thrown, the whole reply is dropped and the view
                            // stays on this screen.
                            JSONArray jsonArray = new JSONArray(data);
                            ArrayList<String> gameid = new ArrayList<>();
                            ArrayList<String> gamenmae = new ArrayList<>();
                            // Builds two lists in step, where index i of gameid and gamenmae
                            // describe the same game. With the sample reply above, index 1 pairs
                            // "1112877" with "游戏名2".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = new JSONObject(jsonArray.get(i).toString());
                                String id = item.getString("id");
                                gameid.add(id);
                                String name = item.getString("name");
                                gamenmae.add(name);
                            }

                            // This view is popped before the account list is pushed, so going back
                            // from that list does not return here.
                            activityMgr.NewpopViewFromStack();
                            AccountListViewNew cfview = new AccountListViewNew(ownerActivity, activityMgr, uphone, gameid, gamenmae);
                            activityMgr.pushViewToStack(cfview);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            protected void onCancelled()
            {
            }

            @Override
            public Activity getOwnerActivity()
            {
                return ownerActivity;
            }
        };

        bindPhoneAsyncTask.execute();
        activityMgr.showWaitingDialog();


    }

    /**
     * Makes the tapped row the current account. It copies its password into the static fields and
     * CommMessage, then closes the popup.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Account account = acctArray.get(position);
        String user_name = account.user_name;
        staticpassword = account.user_password;
        temppass = account.user_password;
        // Makes updateAccount prefer CommMessage.currentPassword the next time a view attaches.
        LoginView.chooseCurrentUser = true;
        CommMessage.currentUserName = user_name;
        CommMessage.currentPassword = staticpassword;
        popupWindow.dismiss();
    }

    /**
     * Shows one row per Account with a name and a delete button. Removing an account goes through
     * a DeleteUserDialog, which marks it invalid in both the database and the local file.
     */
    public class AccountShowAdatper extends BaseAdapter
    {
        ArrayList<Account> array = null;

        public AccountShowAdatper(ArrayList<Account> array)
        {
            this.array = array;
        }

        @Override
        public int getCount()
        {
            return array.size();
        }

        @Override
        public Object getItem(int position)
        {
            return array.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses row views through a ViewHolder kept in the view's tag. The text, tag and click
         * listener are set again each time, because a reused view may have held another position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Account account = array.get(position);
            String user_name = account.user_name;
            ViewHolder holder;
            // Inflation and the findViewById lookups happen only for new rows, not for reused
            // ones.
            if (convertView == null) {
                convertView = inflater.inflate(ResUtil.getLayoutId(mContext, "guild_account_list_item"), null);
                holder = new ViewHolder();
                holder.account = (TextView) convertView.findViewById(ResUtil.getId(mContext, "guild_account_name"));
                holder.delete = (RelativeLayout) convertView.findViewById(
                        ResUtil.getId(mContext, "guild_account_dele"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.account.setText(user_name);
            // The tag packs the user name and the row position, separated by a comma, so one
            // listener can tell which row was tapped.
            holder.delete.setTag(user_name + "," + position + "");
            holder.delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (v != null) {
                        // The tag is split on commas and fields are assigned by index; any field
                        // not present keeps its default, so a two-field tag leaves savepoints as
                        // "0".
                        String tempString = v.getTag().toString();
                        String[] temp = tempString.split(",");
                        String username = "";
                        String savepoints = "0";
                        String password = "";
                        for (int i = 0; i < temp.length; i++) {
                            if (i == 0) {
                                username = temp[i];
                            } else if (i == 1) {
                                password = temp[i];
                            } else if (i == 2) {
                                savepoints = temp[i];
                            }
                        }
                        FindPassMain.staticdeleteusername = username;
                        FindPassMain.savepoint = savepoints;
                        FindPassMain.staticusername = username;
                        FindPassMain.staticpassword = password;

                    }
                    // The delete callback runs only when the user confirms in the dialog. It uses
                    // the static fields set just above and the currentpostion set after show().
                    deleteDialog = new DeleteUserDialog((Activity) activityMgr, 1, new DeleteUserDialog.DeleteCallback()
                    {
                        @Override
                        public void onDelete()
                        {
                            // account_local is built with ACCOUNT_INVALID, so saving it through
                            // updateLocalAccounts marks that user invalid in the local file.
                            if (acctArray != null) {
                                AccountHelper.Local_Account account_local = new AccountHelper.Local_Account
                                        (FindPassMain.staticusername, FindPassMain.staticpassword, AccountHelper.ACCOUNT_INVALID);
                                acctArray.remove(FindPassMain.savepoint);
                                Account b;
                                if (!acctArray.isEmpty()) {
                                    // When one row is left, the login fields and the CommMessage
                                    // user are cleared and the method returns early.
                                    if (acctArray.size() == 1) {
                                        temppass = "";
                                        LoginView.editclear();
                                        dbHelper.setAccountInvalid(FindPassMain.staticusername);
                                        AccountHelper.updateLocalAccounts(account_local);
                                        popupWindow.dismiss();
                                        adapter.notifyDataSetChanged();
                                        CommMessage.currentPassword = "";
                                        CommMessage.currentUserName = "";
                                        return;
                                    } else {
                                        // Falls back to row 1, or to row 0 when the deleted row
                                        // was at position 1, so the fallback is a different row
                                        // from the one tapped.
                                        b = acctArray.get(1);
                                        if (currentpostion == 1) {
                                            b = acctArray.get(0);
                                        }
                                        staticpassword = b.user_password;
                                        temppass = b.user_password;
                                    }
                                } else {
                                    staticpassword = "";
                                    temppass = "";
                                }
                                // In this path staticusername comes from the tag's first field,
                                // the same value used in the single-row branch.
                                dbHelper.setAccountInvalid(staticusername);
                                AccountHelper.updateLocalAccounts(account_local);
                                popupWindow.dismiss();
                                adapter.notifyDataSetChanged();
                                CommMessage.currentPassword = temppass;
                                return;
                            }
                        }
                    });
                    deleteDialog.show();

                    // Recorded here for the delete callback; any position other than 1 maps to 0.
                    if (position == 1) {
                        currentpostion = 1;
                    } else {
                        currentpostion = 0;
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * An in-memory row of the account list: name, password and a validity flag.
     */
    private class Account
    {
        String user_name;
        String user_password;
        int is_valid;

        public Account(String user_name, String user_password, int is_valid)
        {
            this.user_name = user_name;
            this.user_password = user_password;
            this.is_valid = is_valid;
        }
    }

    /**
     * Keeps the row's widget lookups so a reused row view needs no new findViewById calls.
     */
    private class ViewHolder
    {
        TextView account;
        RelativeLayout delete;
    }

}
