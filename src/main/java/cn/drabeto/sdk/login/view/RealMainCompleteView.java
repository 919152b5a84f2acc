/*
 * A form for real-name verification: it takes an account, password, real name and ID number and
 * submits them to the server, showing the returned message. The account fields are pre-filled from
 * stored accounts in a fixed priority order, and are refreshed each time the view is attached. An
 * arrow opens a drop-down that merges database and local accounts. Each row's delete control
 * stores the row's name, password and position in static fields and opens a DeleteUserDialog; the
 * static deleteUser method later reads those fields to invalidate the account and reset the
 * inputs. Submission runs in two steps: doBindCodeRequest validates the input, then
 * commitPeopleMessae sends the request in an SdkAsyncTask.
 */
package cn.drabeto.sdk.login.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabeto.sdk.baseview.BaseView;
import cn.drabeto.sdk.baseview.IActivityManager;
import cn.drabeto.sdk.common.utils.NetworkImpl;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.SdkAsyncTask;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.DeleteUserDialog;
import cn.drabeto.sdk.login.utils.AccountHelper;
import cn.drabeto.sdk.login.utils.AccountHelper.Local_Account;
import cn.drabeto.sdk.login.utils.DBHelper;
import cn.drabeto.sdk.login.utils.DBHelper.SDK_ACCOUNT;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.TipMessSingle;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名注册View
 **/
public class RealMainCompleteView extends BaseView implements OnItemClickListener {

    /**
     * Set by a row's delete listener to 1 when the tapped row is position 1 and to 0 otherwise;
     * deleteUser uses it to choose which remaining account to show.
     */
    private static int currentpostion;
    private ImageView eyeImg;
    //the hold datas
    private static EditText real_user_name;
    /**
     * Both input fields are static so that the static deleteUser method can read and rewrite them.
     * Each new instance overwrites them in initView, so they always point at the most recently
     * built view.
     */
    private static EditText real_password;
    private EditText real_people_name;
    private EditText real_people_idcardnum;
    private DeleteUserDialog deleteDialog;
    /**
     * Assigned in the constructor, so it holds the most recently constructed instance.
     */
    public static RealMainCompleteView Viewtext;
    /**
     * These static strings are filled by the delete listener in AccountShowAdatper.getView.
     * savepoint holds the row position as text and is reset to "0" in each constructor.
     */
    public static String staticdeleteusername;
    public static String savepoint;
    public static String staticpassword;
    public static String staticusername;
    SdkAsyncTask<String> RealSyncTask = null;
    /**
     * Rows of the drop-down list. It is rebuilt in popupWindowInit, and the adapter holds this
     * same list, so adapter positions index it directly in onItemClick.
     */
    private ArrayList<Account> acctArray = new ArrayList<Account>();
    private ArrayList<SDK_ACCOUNT> db_valid_accts = new ArrayList<SDK_ACCOUNT>();
    ArrayList<Local_Account> local_valid_accts = new ArrayList<Local_Account>();
    private AccountShowAdatper adapter = null;
    private PopupWindow popupWindow = null;
    private ListView popListView = null;
    Context mContext;
    IActivityManager activityMgr;
    private Activity ownerActivity;
    LayoutInflater inflater;
    DBHelper dbHelper;
    ClipboardManager clisign;
    private RelativeLayout downImgLayout;

    /**
     * The order matters: initView must run before initAccount, because initAccount writes into the
     * EditTexts that initView looks up. An exception from initAccount is only printed, so the view
     * is still built with empty fields.
     */
    public RealMainCompleteView(Activity ownerActivity, IActivityManager activityMgr) {
        super(ownerActivity.getBaseContext(), ResUtil.getLayoutId(ownerActivity.getBaseContext(), "guild_realiden"));
        this.mContext = ownerActivity.getBaseContext();
        this.activityMgr = activityMgr;
        this.ownerActivity = ownerActivity;
        this.inflater = LayoutInflater.from(getContext());
        dbHelper = DBHelper.getInstance(getContext());
        clisign = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
        savepoint = "0";
        Viewtext = this;
        try {
            initAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks the account to pre-fill by priority. The first valid database account wins; otherwise
     * the last entry of the local list is used. For example, with no database rows and local
     * accounts [A, B], B is shown. After that it tries the last login from the old SDK, and if
     * nothing is found it clears both fields.
     */
    private void initAccount() {
        DBHelper.SDK_ACCOUNT account;
        db_valid_accts = dbHelper.getAllValidAccounts();
        local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
        AccountHelper.Local_Account lastest_account = AccountHelper.getLastestLoginAccountFromOldSdk();
        if (db_valid_accts.size() > 0) {
            account = db_valid_accts.get(0);
            real_user_name.setText(account.user_name);
            real_password.setText(account.user_password);
        } else if (local_valid_accts.size() > 0) {
            Local_Account local_account = local_valid_accts.get(local_valid_accts.size() - 1);
            real_user_name.setText(local_account.username);
            real_password.setText(local_account.password);
        } else if (lastest_account.username != null && !"".equals(lastest_account.username) &&
                lastest_account.password != null && !"".equals(lastest_account.password)) {
            lastest_account.last_login_time = System.currentTimeMillis();
            lastest_account.isValid = AccountHelper.ACCOUNT_VALID;
            AccountHelper.updateLocalAccounts(lastest_account);
            real_user_name.setText(lastest_account.username);
            real_password.setText(lastest_account.password);
        } else {
            real_user_name.setText("");
            real_password.setText("");
        }
    }

    /**
     * Runs every time the view is attached, so returning to this screen picks up accounts chosen
     * or changed elsewhere.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.postInvalidate();
        updateAccount();
    }

    /**
     * Differs from initAccount in three ways. A user choice flagged by LoginView.chooseCurrentUser
     * takes priority, using the CommMessage.currentRealmain* values. There is no old-SDK fallback.
     * When no account is found, the current field contents are left unchanged.
     */
    private void updateAccount() {
        DBHelper.SDK_ACCOUNT account;
        db_valid_accts = dbHelper.getAllValidAccounts();
        if (LoginView.chooseCurrentUser) {
            real_user_name.setText(CommMessage.currentRealmainUserName);
            real_password.setText(CommMessage.currentRealmainPassword);
        } else if (db_valid_accts.size() > 0) {
            account = db_valid_accts.get(0);
            real_user_name.setText(account.user_name);
            real_password.setText(account.user_password);
        } else {
            local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
            if (local_valid_accts.size() > 0) {
                Local_Account local_account = local_valid_accts.get(local_valid_accts.size() - 1);
                real_user_name.setText(local_account.username);
                real_password.setText(local_account.password);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Views are resolved by resource name through ResUtil. The password starts hidden with the eye
     * image deselected, so the selected state and the input type begin in step.
     */
    private void initView() {
        real_user_name = (EditText) findViewById(ResUtil.getId(mContext, "guild_usernmae_main_line"));
        real_user_name.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        real_user_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        real_password = (EditText) findViewById(ResUtil.getId(mContext, "guild_password_main_line"));
        real_password.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        eyeImg = (ImageView) findViewById(ResUtil.getId(mContext, "guild_real_eye_img"));
        eyeImg.setSelected(false);
        real_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The eye's selected flag records whether the password is visible. Each click flips the
        // flag, swaps the drawable and switches between the hidden and visible password input
        // types.
        eyeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eyeImg.isSelected()) {
                    eyeImg.setSelected(false);
                    eyeImg.setBackgroundResource(ResUtil.getDrawableId(mContext, "guild_eye_off"));
                    // 隐藏密码
                    real_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    eyeImg.setSelected(true);
                    eyeImg.setBackgroundResource(ResUtil.getDrawableId(mContext, "guild_eye_on"));
                    // 显示密码
                    real_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });
        real_people_name = (EditText) findViewById(ResUtil.getId(mContext, "guild_real_main_line"));
        real_people_name.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        real_people_idcardnum = (EditText) findViewById(ResUtil.getId(mContext, "guild_real_main_prople"));
        real_people_idcardnum.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        /** 完成 **/
        TextView guild_real_main_confirm = (TextView) findViewById(ResUtil.getId(mContext, "guild_real_main_confirm"));
        // The confirm, cancel and arrow controls all use this object as their listener, so their
        // clicks are routed to onClick below.
        guild_real_main_confirm.setOnClickListener(this);

        ImageView guild_real_main_cancle = (ImageView) findViewById(ResUtil.getId(mContext, "guild_real_main_cancle"));
        guild_real_main_cancle.setOnClickListener(this);
        /** 下方账号箭头 **/
        ImageView down_imagp = (ImageView) findViewById(ResUtil.getId(mContext, "guild_login_down"));
        down_imagp.setOnClickListener(this);
        downImgLayout = (RelativeLayout) findViewById(ResUtil.getId(mContext, "usernamelayout"));
    }


    /**
     * Click targets are matched by comparing the view id with ids resolved by name on each click.
     */
    public void onClick(View v) {
        int id = v.getId();
        /** 确认提交 **/
        if (id == ResUtil.getId(mContext, "guild_real_main_confirm")) {
            doBindCodeRequest();
        }
        /** 取消 **/
        else if (id == ResUtil.getId(mContext, "guild_real_main_cancle")) {
            // Cancel shows a freshly built LoginView through the activity manager.
            activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));
        }
        /** 下拉箭头 **/
        else if (id == ResUtil.getId(mContext, "guild_login_down")) {
            // The list and popup are rebuilt on every arrow tap before the show-or-dismiss choice.
            // The popup opens only when it is hidden and at least one account exists; in every
            // other case dismiss is called.
            popupWindowInit();
            if (!popupWindow.isShowing() && acctArray.size() != 0) {
                RelativeLayout layout = (RelativeLayout) this.findViewById(ResUtil.getId(mContext, "usernamelayout"));
                popupWindow.showAsDropDown(layout, 0, -2);
            } else {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * The popup width comes from the "layout" view's current width. The PopupWindow is created
     * only once, so the width measured on the first tap is kept.
     */
    private void popupWindowInit() {
        View layout = findViewById(ResUtil.getId(mContext, "layout"));
        int width = layout.getWidth();
        acctArray.clear();
        db_valid_accts = dbHelper.getAllValidAccounts();
        local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
        boolean has_db_item = false;
        // Database accounts come first, each stored with is_valid 1.
        if (db_valid_accts.size() > 0) {
            downImgLayout.setClickable(true);
            has_db_item = true;
            for (int i = 0; i < db_valid_accts.size(); i++) {
                SDK_ACCOUNT sdk_acct = db_valid_accts.get(i);
                acctArray.add(new Account(sdk_acct.user_name, sdk_acct.user_password, 1));
            }

        } else {
            downImgLayout.setClickable(false);
        }
        // A local account is appended only when the inner loop finds no database account with the
        // same username, which leaves j equal to the database list size. Example: database [a] and
        // local [a, b] give rows [a, b].
        if (local_valid_accts.size() > 0) {
            downImgLayout.setClickable(true);
            for (int i = 0; i < local_valid_accts.size(); i++) {
                Local_Account local_acct = local_valid_accts.get(i);
                int j = 0;
                for (; j < db_valid_accts.size(); j++) {
                    SDK_ACCOUNT sdk_acct = db_valid_accts.get(j);
                    if (sdk_acct.user_name.equals(local_acct.username)) {
                        break;
                    }
                }
                if (j == db_valid_accts.size()) {
                    acctArray.add(new Account(local_acct.username, local_acct.password, 1));
                }
            }
        } else {
            // In the end, downImgLayout is clickable only if either source has at least one
            // account.
            if (!has_db_item) {
                downImgLayout.setClickable(false);
            }
        }
        // The adapter and the ListView are created once and reused. Later calls only point the
        // adapter at acctArray, which is the same list object.
        if (adapter == null) {
            adapter = new AccountShowAdatper(acctArray);
        } else {
            adapter.setAdapterObj(acctArray);
        }
        if (popListView == null) {
            popListView = new ListView(mContext);
        }
        popListView.setDivider(getResources().getDrawable(ResUtil.getDrawableId(mContext, "guild_img_line")));
        popListView.setDividerHeight(1);
        popListView.setCacheColorHint(0xFFEFEEE8);
        popListView.setOnItemClickListener(this);
        popListView.setAdapter(adapter);


        // The PopupWindow is focusable, and with outside touches enabled and a background drawable
        // set, a tap outside it dismisses it.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popListView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(mContext, "guild_input_down")));
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }


    /**
     * 提交实名认证信息，并提示服务器返回的结果
     *
     * @param account    账号
     * @param pwd        密码
     * @param realnamell 真实姓名
     * @param code       身份证号
     */
    public void commitPeopleMessae(String account, String pwd, String realnamell, String code) {

        // Builds the request parameters for the "set_idcard" action. A null map stops the
        // submission with a toast, and no task is started.
        final Map regMap = GuildBaseInfo.getInstance().realParamReq(mContext, account, pwd, realnamell, code, "set_idcard");
        if (regMap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
            return;
        }

        // The task's doInBackground sends the map through HttpReq.doGuildRequest, and its string
        // result is handled in onPostExecute.
        RealSyncTask = new SdkAsyncTask<String>() {
            @Override
            protected String doInBackground() {
                return HttpReq.doGuildRequest(regMap);
            }

            @Override
            protected void onPostExecute(String rst) {
                // The waiting dialog is closed first, so it goes away on every outcome, including
                // an empty reply or a parse failure.
                activityMgr.cancelWaitingDialog();
                Log.e("RealSyncTaskrst", "RealSyncTaskrst" + rst);
                if (TextUtils.isEmpty(rst)) {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // The reply's "state" field is itself a JSON string and is parsed a second
                    // time to read code and msg. Example: {"state":"{\"code\":1,\"msg\":\"ok\"}"}
                    // yields code 1 and msg "ok". The msg is shown as a toast whatever the code
                    // is.
                    JSONObject jo = new JSONObject(rst);
                    String stateString = jo.getString("state");
                    JSONObject json = new JSONObject(stateString);
                    int code = json.getInt("code");
                    String msg = json.getString("msg");
                    if (code == 1) {


                    }
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

                } catch (JSONException e1) {
                    e1.printStackTrace();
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
        // The waiting dialog is shown after the task starts; onPostExecute closes it.
        RealSyncTask.execute();
        activityMgr.showWaitingDialog();
    }


    /**
     * 校验输入并提交实名信息
     */
    public void doBindCodeRequest() {
        // All four inputs are trimmed, so whitespace-only input counts as empty. The checks run in
        // order (account, password, name, ID number, then network), and the first one that fails
        // shows its toast and returns.
        String account = real_user_name.getText().toString().trim();
        String pwd = real_password.getText().toString().trim();
        String realnamell = real_people_name.getText().toString().trim();
        String code = real_people_idcardnum.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            Toast.makeText(mContext, TipMessSingle.one_usernil, Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(mContext, TipMessSingle.one_passnil, Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(realnamell)) {

            Toast.makeText(mContext, TipMessSingle.six_namenil, Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {

            Toast.makeText(mContext, TipMessSingle.six_numbernil, Toast.LENGTH_LONG).show();
            return;
        }

        if (!NetworkImpl.isNetworkConnected(getContext())) {
            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
            return;


        }
        commitPeopleMessae(account, pwd, realnamell, code);
    }


    /**
     * Fills the fields with the tapped row and records the choice both in
     * LoginView.chooseCurrentUser and in CommMessage.currentUserName and currentPassword, then
     * closes the popup.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        Account account_info = acctArray.get(position);
        String chooseusername = account_info.user_name;
        String choosepassword = account_info.user_password;

        real_user_name.setText(chooseusername);
        real_password.setText(choosepassword);
        LoginView.chooseCurrentUser = true; //用户选择了登录过一次账号
        CommMessage.currentUserName = chooseusername;
        CommMessage.currentPassword = choosepassword;
        popupWindow.dismiss();
    }

    /**
     * 删除全局账户
     */
    public static void deleteUser(RealMainCompleteView view) {

        if (view == null) {
            return;
        }

        if (view.acctArray != null) {
            // Builds the local record with ACCOUNT_INVALID, so that the updateLocalAccounts calls
            // below mark this account as invalid.
            Local_Account localAccount = new Local_Account(staticusername, staticpassword, AccountHelper.ACCOUNT_INVALID);
            view.acctArray.remove(savepoint);
            String currentname = real_user_name.getText().toString().trim();
            // The input fields change only when the deleted account is the one currently shown in
            // the username field.
            if (currentname.equals(localAccount.username)) {
                if (!view.acctArray.isEmpty()) {
                    // When a single row remains, the fields are cleared along with LoginView's
                    // inputs and the CommMessage values. The account is invalidated and the method
                    // returns early.
                    if (view.acctArray.size() == 1) {//只存在一个账户需要显示空
                        real_user_name.setText("");
                        real_password.setText("");
                        LoginView.editclear();
                        view.dbHelper.setAccountInvalid(staticusername);
                        AccountHelper.updateLocalAccounts(localAccount);
                        view.popupWindow.dismiss();
                        view.adapter.notifyDataSetChanged();
                        CommMessage.currentPassword = "";
                        CommMessage.currentUserName = "";
                        return;
                    }
                    //显示列表中另一个存在的账户

                    Account chooseAccount = view.acctArray.get(1);
                    if (currentpostion == 1) {
                        chooseAccount = view.acctArray.get(0);
                    }
                    String accountname = chooseAccount.user_name;
                    String pass_word = chooseAccount.user_password;
                    real_user_name.setText(accountname);
                    real_password.setText(pass_word);

                } else {
                    real_user_name.setText("");
                    real_password.setText("");
                }
            }

            // Whether or not the fields changed, the account is invalidated in the database and
            // locally, the popup closes and the list is refreshed. CommMessage then takes whatever
            // the fields now hold.
            view.dbHelper.setAccountInvalid(staticusername);//将该账号设置为失效
            AccountHelper.updateLocalAccounts(localAccount);
            view.popupWindow.dismiss();
            view.adapter.notifyDataSetChanged();
            CommMessage.currentUserName = real_user_name.getText().toString();
            CommMessage.currentPassword = real_password.getText().toString();

        }
    }

    /**
     * 封装类
     */
    private static class Account {
        /**
         * One drop-down row. Every row built in popupWindowInit has is_valid set to 1.
         */
        String user_name;
        String user_password;
        int is_valid;

        Account(String user_name, String user_password, int is_vaild) {
            this.user_name = user_name;
            this.user_password = user_password;
            this.is_valid = is_vaild;
        }
    }

    /**
     * 账号的下拉列表Adapter
     */
    public class AccountShowAdatper extends BaseAdapter {

        /**
         * Holds the caller's list by reference, not a copy, so changes to acctArray show up after
         * notifyDataSetChanged.
         */
        ArrayList<Account> array = null;

        public AccountShowAdatper(ArrayList<Account> arrays) {
            array = arrays;
        }

        /**
         * Only swaps the list reference and does not notify the ListView by itself.
         */
        public void setAdapterObj(ArrayList<Account> arrays) {
            array = arrays;
        }

        @Override
        public int getCount() {
            return array.size();
        }

        @Override
        public Object getItem(int position) {
            return array.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through a ViewHolder kept in its tag, so findViewById runs only when
         * a row layout is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            Log.e("position", "" + position);
            String str = array.get(position).user_name;
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(ResUtil.getLayoutId(mContext, "guild_account_list_item"), null);
                holder = new ViewHolder();
                holder.account = (TextView) convertView.findViewById(ResUtil.getId(mContext, "guild_account_name"));
                holder.delete = (RelativeLayout) convertView.findViewById(ResUtil.getId(mContext, "guild_account_dele"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.account.setText(str);
            // The delete control's tag packs the row as name, password and position joined by
            // commas. For example, row 2 for user abc with password pw1 gives "abc,pw1,2".
            final String deletname = str + "," + array.get(position).user_password + "," + position;

            holder.delete.setTag(deletname);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View view) {


                    if (view != null) {
                        String[] nametext = view.getTag().toString().split(",");
                        String user_name = "";
                        String user_password = "";
                        // The tag is split on commas and the parts are taken by index. The
                        // position falls back to "0" if there is no third part.
                        String user_postion = "0";
                        for (int i = 0; i < nametext.length; i++) {
                            if (i == 0) {
                                user_name = nametext[i];
                            } else if (i == 1) {
                                user_password = nametext[i];
                            } else if (i == 2) {
                                user_postion = nametext[i];
                            }
                        }
                        // Stored in static fields because deleteUser is static and reads them
                        // after the dialog is shown.
                        staticdeleteusername = user_name;
                        savepoint = user_postion;
                        staticusername = user_name;
                        staticpassword = user_password;
                    }


                    // Opens the confirmation dialog with argument 3. The deletion itself happens
                    // later in deleteUser, not in this listener.
                    deleteDialog = new DeleteUserDialog(ownerActivity, 3);
                    deleteDialog.show();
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
     * Caches a row's name label and delete control, stored as the row view's tag.
     */
    private static class ViewHolder {
        TextView account;
        RelativeLayout delete;
    }
}
