/*
 * Shows the login screen and drives sign-in. On construction it fills the username and password
 * from stored accounts: valid database accounts first, then the local account list, then an
 * account from the old SDK. It may also log in automatically. Login and one-key registration each
 * run a request on an SdkAsyncTask. A successful reply is saved to the database, the local account
 * list, GlobalConfig and CommMessage, and the result is routed through activityMgr. The account
 * drop-down merges database and local accounts. Deleting one goes through static fields that the
 * row's delete button sets before the confirmation dialog calls handleDeleteUser.
 */
package cn.drabeto.sdk.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabeto.sdk.FancyManager;
import cn.drabeto.sdk.baseview.BaseView;
import cn.drabeto.sdk.baseview.IActivityManager;
import cn.drabeto.sdk.common.utils.Logger;
import cn.drabeto.sdk.common.utils.LoginSwitchManage;
import cn.drabeto.sdk.common.utils.NetworkImpl;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.SdkAsyncTask;
import cn.drabeto.sdk.config.GlobalConfig;
import cn.drabeto.sdk.entity.DevBase.DevEnv;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.DeleteUserDialog;
import cn.drabeto.sdk.login.QdLoginResult;
import cn.drabeto.sdk.login.utils.AccountHelper;
import cn.drabeto.sdk.login.utils.AccountHelper.Local_Account;
import cn.drabeto.sdk.login.utils.DBHelper;
import cn.drabeto.sdk.login.utils.DBHelper.SDK_ACCOUNT;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.pay.WebViewActivity;
import cn.drabeto.sdk.utils.CheckLoginStateUtil;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.DensityUtil;
import cn.drabeto.sdk.utils.MoneyDiscountHelper;
import cn.drabeto.sdk.utils.SpMmkvUtils;
import cn.drabeto.sdk.utils.TipMessSingle;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static cn.drabeto.sdk.login.utils.AccountHelper.ACCOUNT_VALID;

/**
 * The view is its own click listener for most buttons (dispatched by resource id in onClick) and
 * the item listener for the account drop-down list.
 */
public class LoginView extends BaseView implements OnItemClickListener{
	private LayoutInflater inflater;
	private PopupWindow popupWindow = null;
	private ListView popListView = null;
	private  AccountShowAdatper adapter = null;
	/**
	 * Static so that editclear can reach them without an instance; every Activity constructor
	 * overwrites them, so they point at the most recently built login view.
	 */
	private static EditText usernameEt, passwordEt;
	private LinearLayout acctDownIV;
	private ImageView guild_login_down_img,guide_passseen;
	private DBHelper dbHelper;
	private IActivityManager activityMgr;
	private Context mContext;
	private Activity ownerActivity;
	/**
	 * Rebuilt by popupWindowInit on each drop-down click; its indices match the rows of the popup
	 * list, which onItemClick and handleDeleteUser rely on.
	 */
	public ArrayList<Account> acctArray =new ArrayList<Account>();

	private  ArrayList<SDK_ACCOUNT> db_valid_accts = new ArrayList<SDK_ACCOUNT>();
	private ArrayList<Local_Account> local_valid_accts = new ArrayList<Local_Account>();
	private TextView one_key_register,tv_realiden;

	/**
	 * Kept in fields so stopSyncTask can cancel whichever request is still running.
	 */
	private SdkAsyncTask<String> loginSyncTask;
	private SdkAsyncTask<String> onekeySyncTask;
	/**
	 * Time in milliseconds of the last accepted login click, used for a 2000 ms debounce; starting
	 * at 0 lets the first click through.
	 */
	private long ts = 0;
	/**
	 * Set to true when an account is picked from the drop-down; nothing here resets it.
	 */
	public static Boolean chooseCurrentUser = false;
	DeleteUserDialog deleteDialog;
	private TextView link_agreement;
	private TextView tv_agreement;
	/**
	 * Cached result of needCheckBoxAgreeMent, read by verifyCheckBox before login and
	 * registration.
	 */
	private boolean needCheckBox;
	private CheckBox cb_agreement;
	private RelativeLayout rl_whole;
	private LinearLayout ll_agreement;
	private View view_bottom_line;

	/**
	 * Row position of the account chosen for deletion, stored as a string taken from the delete
	 * button's tag; the constructor resets it to "0".
	 */
	public static String savepoint;
    public static String staticdeleteusername;
    public static String staticusername, staticpassword;
	public static boolean auto_cancel;
	/**
	 * Appended to the API_URL meta value to form the agreement page address.
	 */
	private static final String AGREEMENT_URL = "/mobile/float/game_agreement";
	/**
	 * Substring looked for in API_URL to pick the agreement layout variant.
	 */
	private static final String DAIMIAO = "daimiao";
	private static final String BA_YOU = "bayou";

	/**
	 * Order matters: initView must find the EditTexts before initAccount writes to them.
	 * initAccount may call startLogin, which needs activityMgr already assigned. Exceptions from
	 * initAccount are swallowed so the view is still built. judgeIfResetPassword runs last so
	 * reset credentials are applied after the stored ones. mContext is assigned twice and ends up
	 * as the owner Activity, which is what toasts and ResUtil lookups receive.
	 */
	public LoginView(Activity owner, IActivityManager mgr) {
		super(owner.getBaseContext(), ResUtil.getLayoutId(owner.getBaseContext(), "guild_login"));
		mContext = owner.getBaseContext();
		activityMgr = mgr;
		this.ownerActivity = owner;
		inflater = LayoutInflater.from(getContext());
		dbHelper = DBHelper.getInstance(getContext());
		mContext =owner;
		savepoint="0";
		initView();
		try {
			initAccount();
		}catch (Exception e){
			e.printStackTrace();
		}
		judgeIfResetPassword();
	}

	/**
	 * Only builds the base view. initView, initAccount and the activityMgr assignment happen
	 * solely in the Activity constructor.
	 */
	public LoginView(Context context) {
		super(context);
	}
	
	/**
	 * Runs each time the view is attached, including when it comes back to the top of the view
	 * stack. It refreshes the credentials with updateAccount, which unlike initAccount never
	 * auto-logs in. It hides both bars, then shows them only when DevEnv.LOGO is 0 and LOGO_BAR is
	 * 1. For example, LOGO 0 with LOGO_BAR 1 shows both, while any non-zero LOGO leaves them
	 * hidden.
	 */
	@Override
	protected void onAttachedToWindow() {
		Log.e("isacccurr", "isacccurr" +usernameEt.getText().toString());
        updateAccount();
        activityMgr.showTitleBar(false);
        activityMgr.showLogoBar(View.GONE);
		// Flag is true only while this view is attached; onDetachedFromWindow clears it.
		CommMessage.sifLoginViewNow = true;
		if (DevEnv.LOGO == 0) {
			if (DevEnv.LOGO_BAR == 1) {
				activityMgr.showLogoBar(View.VISIBLE);
				activityMgr.showTitleBar(true);
			} else if (DevEnv.LOGO_BAR == 0) {
				activityMgr.showLogoBar(View.GONE);
				activityMgr.showTitleBar(false);
			}
		}
		postInvalidate();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
        activityMgr.showTitleBar(false);
        activityMgr.showLogoBar(View.VISIBLE);
		super.onDetachedFromWindow();
		CommMessage.sifLoginViewNow=false;
	}
	@SuppressLint("CutPasteId")
	private void initView(){

		usernameEt = (EditText)findViewById(ResUtil.getId(mContext, "guild_login_username_et"));
		usernameEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Email-style text input for the account name; forward and down focus both go to the
		// password field.
		usernameEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		usernameEt.setNextFocusForwardId(ResUtil.getId(mContext, "guild_login_password_et"));
        usernameEt.setNextFocusDownId(ResUtil.getId(mContext, "guild_login_password_et"));

		passwordEt = (EditText)findViewById(ResUtil.getId(mContext, "guild_login_password_et"));
		passwordEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        TextView pass_down = (TextView) findViewById(ResUtil.getId(mContext,"guild_pass_down"));
        pass_down.setSelected(false);
        // Starts masked, which matches the eye icon's unselected state that onClick toggles.
        passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pass_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

				activityMgr.pushViewToStack(new FindPassMain(ownerActivity,activityMgr));
            }
        });

		one_key_register = (TextView)findViewById(ResUtil.getId(mContext, "one_key_register"));
		one_key_register.setOnClickListener(this);

		acctDownIV = (LinearLayout)findViewById(ResUtil.getId(mContext,"guild_login_down"));
		acctDownIV.setOnClickListener(this);

		TextView loginBT = (TextView)findViewById(ResUtil.getId(mContext, "guild_login_submit_bt"));
		loginBT.setOnClickListener(this);

		guild_login_down_img = (ImageView)findViewById(ResUtil.getId(mContext, "guild_login_down_img"));

		ImageView close=(ImageView)findViewById(ResUtil.getId(mContext, "guild_customserver"));
        close.setOnClickListener(this);

		TextView tv_register=(TextView)findViewById(ResUtil.getId(mContext, "tv_register"));
		tv_register.setOnClickListener(this);

		guide_passseen = (ImageView)findViewById(ResUtil.getId(mContext,"guide_passseen"));
		guide_passseen.setOnClickListener(this);

		tv_realiden = (TextView)findViewById(ResUtil.getId(mContext, "tv_realiden"));
		tv_realiden.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				activityMgr.pushViewToStack(new RealMainCompleteView(ownerActivity,activityMgr));
			}
		});
		rl_whole = (RelativeLayout)findViewById(ResUtil.getId(mContext, "rl_whole"));
		ll_agreement = (LinearLayout)findViewById(ResUtil.getId(mContext, "ll_agreement"));
		cb_agreement = findViewById(ResUtil.getId(mContext, "cb_agreement"));

		link_agreement = findViewById(ResUtil.getId(mContext,"link_agreement"));
		tv_agreement = findViewById(ResUtil.getId(mContext,"tv_agreement"));
		view_bottom_line = findViewById(ResUtil.getId(mContext,"view_bottom_line"));
		// Computed last because needCheckBoxAgreeMent changes link_agreement, rl_whole,
		// ll_agreement and view_bottom_line, which are found just above.
		needCheckBox = needCheckBoxAgreeMent();
	}

	/**
	 * 需要多加一个选框绑定协议
	 */
	private boolean needCheckBoxAgreeMent(){
		if (GuildBaseInfo.getInstance().getMetaUrl("API_URL").contains(DAIMIAO)){
			link_agreement.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url_ba = GuildBaseInfo.getInstance().getMetaUrl("API_URL") + AGREEMENT_URL;
					WebViewActivity.start(getContext(), url_ba, "游戏服务协议");
				}
			});
			one_key_register.setVisibility(GONE);
			tv_realiden.setVisibility(GONE);
			view_bottom_line.setVisibility(GONE);
			ViewGroup.LayoutParams params = rl_whole.getLayoutParams();
			params.height = DensityUtil.dip2px(getContext(), 280);
			rl_whole.setLayoutParams(params);
			return  true;
		} else if(GuildBaseInfo.getInstance().getMetaUrl("API_URL").contains(BA_YOU)){
			link_agreement.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url_ba = GuildBaseInfo.getInstance().getMetaUrl("API_URL") + AGREEMENT_URL;
					WebViewActivity.start(getContext(), url_ba, "游戏服务协议");
				}
			});
			return true;
		} else{
			ViewGroup.LayoutParams params = rl_whole.getLayoutParams();
			params.height = DensityUtil.dip2px(getContext(),300);
			rl_whole.setLayoutParams(params);
			ll_agreement.setVisibility(GONE);
			return  false;
		}
	}

	/**
	 * Gate used before login, one-key registration and registration: it returns false and shows a
	 * toast only when the agreement row is in use and its box is unticked.
	 */
	private boolean verifyCheckBox(){
		if (needCheckBox) {//勾选框存在,需检测是否勾选
			boolean checked = cb_agreement.isChecked();
			if (!checked){
				Toast.makeText(getContext(),"请先确认已阅读《游戏服务协议》",Toast.LENGTH_LONG).show();
				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}


	/**
	 * Priority is the first valid database account, else the last entry of the local valid list. A
	 * non-empty CommMessage.currentUserName then overrides both, so the user's latest pick, login
	 * or deletion wins. When nothing is found, the fields keep whatever text they already had, and
	 * there is no old-SDK fallback here.
	 */
	private void updateAccount(){
        db_valid_accts = dbHelper.getAllValidAccounts();

        if (db_valid_accts.size() > 0) {
            SDK_ACCOUNT account = db_valid_accts.get(0);
            usernameEt.setText(account.user_name);
            passwordEt.setText(account.user_password);

        } else {
            local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
            if (local_valid_accts.size() > 0) {
                Local_Account account = local_valid_accts.get(local_valid_accts.size() - 1);
                usernameEt.setText(account.username);
                passwordEt.setText(account.password);
				Log.e("isacccurr4", "isacccurr4" +usernameEt.getText().toString());
            }
        }

        if (!CommMessage.currentUserName.equals("")) {
            usernameEt.setText(CommMessage.currentUserName);
            passwordEt.setText(CommMessage.currentPassword);
			Log.e("isacccurr5", "isacccurr5" +usernameEt.getText().toString());
        }
	}
	/**
	 * Same lookup order as updateAccount, plus two extra paths. Auto-login happens only from a
	 * database account whose name and password are non-blank, when no account switch is in
	 * progress and CommMessage.getcanAutoLogin() is true. When both stores are empty, the latest
	 * old-SDK account is imported if it has a non-empty name and password; otherwise both fields
	 * are cleared.
	 */
	private void initAccount(){
			db_valid_accts = dbHelper.getAllValidAccounts();

			if (db_valid_accts.size() > 0) {
				SDK_ACCOUNT account = db_valid_accts.get(0);

				usernameEt.setText(account.user_name);
				passwordEt.setText(account.user_password);

				if (!"".equals(account.user_name.trim()) && !CommMessage.isChangingAccount) {//判断当前是切换帐号还是登录
					if (!"".equals(account.user_password.trim()) && CommMessage.getcanAutoLogin()) { //判断是否为自动登录
						// Runs from the constructor, before the view is attached, so the waiting
						// dialog appears over the screen as it opens.
						startLogin();
					}
				}

			} else {
				local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
				if (local_valid_accts.size() > 0) {
					Local_Account account = local_valid_accts.get(local_valid_accts.size() - 1);
					usernameEt.setText(account.username);
					passwordEt.setText(account.password);
				} else {
					// The imported account is stamped with the current time and marked valid, then
					// saved into the local list, so later lookups find it there instead of in the
					// old SDK.
					Local_Account account = AccountHelper.getLastestLoginAccountFromOldSdk();
					if (account.username != null && !"".equals(account.username)
							&& account.password != null && !"".equals(account.password)) {
						account.last_login_time = System.currentTimeMillis();
						account.isValid = ACCOUNT_VALID;
						AccountHelper.updateLocalAccounts(account);

						usernameEt.setText(account.username);
						passwordEt.setText(account.password);
					} else {
						usernameEt.setText("");
						passwordEt.setText("");
					}
				}
			}
	}

	/**
	 * Checks run in order: empty username, empty password (both after trimming), no network, then
	 * null request parameters from buildLoginGuild. Each failure shows a toast and returns before
	 * any task is created. The button debounce lives in onClick; the auto-login path does not go
	 * through it.
	 */
	private void startLogin(){
		// The trimmed values are what get sent and saved, so " abc " is stored as "abc".
		final String uname = usernameEt.getText().toString().trim();
		final String upass = passwordEt.getText().toString().trim();
		if (uname.equals("")){
			Toast.makeText(mContext, TipMessSingle.one_usernil, Toast.LENGTH_LONG).show();
			return;
		}

		if (upass.equals("")) {
			Toast.makeText(mContext, TipMessSingle.one_passnil, Toast.LENGTH_LONG).show();
			return;
		}
		if (!NetworkImpl.isNetworkConnected(getContext())) {
			Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
			return;
		}
		final Map params = GuildBaseInfo.getInstance().buildLoginGuild(getContext(), uname, upass);
		if (params == null) {
			Toast.makeText(getContext(), "传入参数有误...", Toast.LENGTH_LONG).show();
			return;
		}

		loginSyncTask = new SdkAsyncTask<String>(){
			@Override
			protected String doInBackground() {
				Log.e("loginparam", "loginparam");
				return HttpReq.doGuildRequest(params);
			}

			@Override
			protected void onPostExecute(String result) {
				// Called first so that every return below, including errors, closes the dialog
				// opened after execute.
				activityMgr.cancelWaitingDialog();
				Log.e("loginnewrst", "loginnewrst");

				if (TextUtils.isEmpty(result)) {
					Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					return;
				}

				// The reply holds a "state" string that is itself JSON with code and msg, and code
				// 1 means success. The "data" string is parsed separately. A missing key throws
				// JSONException, which the catch below only logs; the waiting dialog is already
				// closed by then.
				try {
					JSONObject jobj = new JSONObject(result);
					String baseString = jobj.getString("state");
					JSONObject jobStatus = new JSONObject(baseString);

					int code = jobStatus.getInt("code");

					String msg = jobStatus.optString("msg");

					if (code != 1) {
						Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
						return;
					}
					baseString = jobj.getString("data");
					JSONObject jdata =  new JSONObject(baseString);

					if (TextUtils.isEmpty(baseString)) return;
					String ticket = jdata.optString("ticket");
					// expires_in must be an integer and is kept as a string in the login result
					// and GlobalConfig.
					String stime  = String.valueOf(jdata.getInt("expires_in"));
					String sUid  = jdata.optString("id");
					String acctstatus = jdata.optString("status");//状态 0:封号
					// A status of "0" shows the blocked message and returns before anything is
					// stored.
					if (acctstatus.equals("0")){
						String FORBID_TIPS = "帐号目前封禁";
						Toast.makeText(getContext(), FORBID_TIPS, Toast.LENGTH_LONG).show();
						return;
					}

					// Defaults to 0 when float_window is absent and is stored as a string under
					// key_float_display.
					int floatdisplay = 0;
					if (jdata.has("float_window")) {
						floatdisplay = jdata.optInt("float_window");
					}

					SpMmkvUtils.putValue(getOwnerActivity(), "key_float_display", String.valueOf(floatdisplay));

					// Saved only when the URL is non-empty; otherwise the previously stored value
					// is left in place.
					if (!TextUtils.isEmpty(jdata.optString("float_window_url"))) {
						String noh5link = jdata.getString("float_window_url");
						SpMmkvUtils.putValue(getOwnerActivity(),"KEY_HTTPS_FLOAT_URL",noh5link);//存储其成功拉取的悬浮球https链接

					}

					MoneyDiscountHelper.applyDiscountValue(getContext(), jdata);
					//实名相关
					CommMessage.setCmCert(jdata.optInt("isAdult")+"");

					LoginSwitchManage.getInstance().clearSwitch();

					// Credentials go to two stores: the local account list always, and the
					// database as an update if the account is present or an insert if not.
					SDK_ACCOUNT account = new SDK_ACCOUNT();
					account.auto_login = 1;
					account.user_name = uname;
					account.user_password = upass;
					account.is_valid = ACCOUNT_VALID;
					account.user_id = sUid;

					AccountHelper.Local_Account acct = new  AccountHelper.Local_Account();
					acct.username = uname;
					acct.password = upass;
					acct.isValid = ACCOUNT_VALID;
					AccountHelper.updateLocalAccounts(acct);

					if (dbHelper.isAccountPresent(account)) {
						dbHelper.updateAccount(account);
					} else {
						dbHelper.insertNewAccount(account);
					}

					QdLoginResult loginresult =new QdLoginResult(sUid,uname,ticket,stime,"","0");

					// Copies the raw field text, not the trimmed uname and upass, so any
					// surrounding spaces are kept in CommMessage.
					CommMessage.currentUserName = usernameEt.getText().toString();
					CommMessage.currentPassword = passwordEt.getText().toString();
					
					GuildBaseInfo.getInstance().SetLoginAuMess(uname, upass, String.valueOf(LoginSwitchManage.getInstance().result_authenticate));
					GuildBaseInfo.getInstance().setAccountInfo(uname, upass, sUid);
					GuildBaseInfo.setAcctsInfo(uname, sUid, upass);
					CommMessage.setRealType("login");//登录来源
					Log.e("loginuser", "loginuser" +uname);

					GlobalConfig.ticket = ticket;
					GlobalConfig.stime  = stime;
					GlobalConfig.sUid = sUid;
					// A missing pop_login_phone throws JSONException, caught below. A non-numeric
					// value throws NumberFormatException, which that handler does not catch.
					int sBind = Integer.parseInt(jdata.getString("pop_login_phone"));
					GlobalConfig.sRegCard = jdata.optInt("pop_login_idcard");
					// 判断是身份证还是绑定
					int ifbaoliu = CheckLoginStateUtil.getState(sBind, GlobalConfig.sRegCard);
					// True only when sBind is 2; for example, sBind 1 or 0 passes false to
					// BindPhoneMustView.
					boolean biandfil = false;
					if(sBind == 1)
						biandfil = false;
					else if(sBind == 2)
						biandfil = true;
					switch (ifbaoliu) {
						case 0:
							// Success is reported before the container is finished, so listeners
							// receive the result while the SDK screen still exists.
							activityMgr.notifyLoginSuccess(loginresult);

							activityMgr.finishDialogOrActivity();
							break;
						case 1:
							activityMgr.pushViewToStack(new RealViewMust(ownerActivity,activityMgr));
							break;
						case 2:
							activityMgr.pushViewToStack(new RealViewMust(ownerActivity,activityMgr));
							break;
						default:
							activityMgr.pushViewToStack(new BindPhoneMustView(ownerActivity,activityMgr,biandfil,loginresult,upass,sUid));
							break;
					}

				} catch (JSONException e) {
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
		// The dialog is shown right after the task starts; onPostExecute cancels it.
		loginSyncTask.execute();
		activityMgr.showWaitingDialog();
	}

	@Override
	public void stopSyncTask(boolean mayInterruptIfRunning) {
		if(loginSyncTask != null)
			loginSyncTask.cancel(mayInterruptIfRunning);

		if(onekeySyncTask != null)
			onekeySyncTask.cancel(mayInterruptIfRunning);
	}
	
	@Override
	public void onClick(View v) {
		int LOGIN = ResUtil.getId(mContext, "guild_login_submit_bt");
		int ONE_KEY_REGISTER = ResUtil.getId(mContext, "one_key_register");
		int DOWN = ResUtil.getId(mContext, "guild_login_down");
		int CUSTOMSERVER = ResUtil.getId(mContext, "guild_customserver");
		int REGISTER = ResUtil.getId(mContext, "tv_register");
		int PASSSEEN = ResUtil.getId(mContext, "guide_passseen");

		long current_time = System.currentTimeMillis();
		if(v.getId() == LOGIN){
			if (!verifyCheckBox()){
				return;
			}
			if ((current_time - ts) >2000 ) {
				ts =current_time;
				startLogin();
			}
		} else if(v.getId() == ONE_KEY_REGISTER){  //一键注册
			if (!verifyCheckBox()){
				return;
			}
			onekeyregister();
		} else if (v.getId() == DOWN) {
			// The account list is rebuilt on every click. The popup is then closed if it is
			// already showing or there are no accounts, and opened otherwise.
			popupWindowInit();
			if (popupWindow.isShowing() || acctArray.size() == 0) {
				popupWindow.dismiss();
			} else {
				popupWindowShow();
			}

		} else if (v.getId() == CUSTOMSERVER) {
			FancyManager.getInstance().serviceSDK.startChatPage(getContext());
		} else if (v.getId() == REGISTER) {
			if (!verifyCheckBox()){
				return;
			}
			activityMgr.pushViewToStack(new QuickRegisterView(ownerActivity, activityMgr));

		} else  if (v.getId() == PASSSEEN) {
			// The icon's selected state records whether the password is visible; each click flips
			// the icon drawable and the input type together.
			if (guide_passseen.isSelected()) {
				guide_passseen.setSelected(false);
				guide_passseen.setBackgroundResource(ResUtil.getDrawableId(mContext,"guild_eye_off"));
				passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

			}else {
				guide_passseen.setSelected(true);
				guide_passseen.setBackgroundResource(ResUtil.getDrawableId(mContext,"guild_eye_on"));
				passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}

		}
	}

	/**
	 * The server creates the account and returns its generated name and password, together with
	 * the ticket, expiry and id. These are saved like a login, but the flow ends by pushing
	 * TryPlayView with the credentials instead of reporting success. Unlike startLogin, there is
	 * no network or parameter check before the request.
	 */
	private void onekeyregister() {

		final Map param = GuildBaseInfo.getInstance().oneKeyRegisterParamsGuild(mContext, "quick_reg");
		Log.e("mainview", "mainview");

		onekeySyncTask = new SdkAsyncTask<String>(){
			@Override
			protected String doInBackground() {
				return HttpReq.doGuildRequest(param);
			}

			@Override
			protected void onPostExecute(String result) {
				activityMgr.cancelWaitingDialog();
				if (result == null || result.equals("")) {
					Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
				} else {
					try {
						Log.e("startquickregrst", "startquickregrst");

						JSONObject jobj = new JSONObject(result);
						String baseString = jobj.getString("state");
						JSONObject jobStatus = new JSONObject(baseString);

						int code = jobStatus.getInt("code");
						String msg = jobStatus.optString("msg");

						if (code != 1) {
							Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
							return;
						}

						baseString = jobj.getString("data");
						// An empty data string ends handling silently, with no toast.
						if (baseString == null || baseString.equals("")) return;
						JSONObject jdata =  new JSONObject(baseString);

						String sUid  = jdata.optString("id");
						String sTicket = jdata.optString("ticket");
						String sStime = String.valueOf(jdata.getInt("expires_in"));
						String user = jdata.optString("name");
						String pass = jdata.optString("password");

						MoneyDiscountHelper.applyDiscountValue(getContext(), jdata);
						GuildBaseInfo.getInstance().setYuanUP(user,pass);

						SDK_ACCOUNT account = new SDK_ACCOUNT();
						account.auto_login = 1;
						account.user_name = user;
						account.user_password = pass;
						account.is_valid = ACCOUNT_VALID;
						account.user_id = sUid;

						AccountHelper.Local_Account acct = new  AccountHelper.Local_Account();
						acct.username = user;
						acct.password = pass;
						acct.isValid = ACCOUNT_VALID;
						AccountHelper.updateLocalAccounts(acct);

						GuildBaseInfo.setAcctsInfo(user, sUid, pass);

						GlobalConfig.ticket = sTicket;
						GlobalConfig.stime = sStime;
						GlobalConfig.sUid = sUid;

						if (dbHelper.isAccountPresent(account)) {
							dbHelper.updateAccount(account);
						} else {
							dbHelper.insertNewAccount(account);
						}

						Local_Account localAccount = new Local_Account(user, pass, ACCOUNT_VALID, System.currentTimeMillis());
						// Second local-list update for the same account; this one carries the
						// current time as the last-login time.
						AccountHelper.updateLocalAccounts(localAccount);

						// Reads the pop_reg_* keys rather than the login's pop_login_* keys;
						// optInt yields 0 when a key is missing.
						GlobalConfig.sRegCard = jdata.optInt("pop_reg_idcard");
						GlobalConfig.sBind = jdata.optInt("pop_reg_phone");

						int floatdisplay = 0;
						if (jdata.has("float_window")) {
							floatdisplay = jdata.optInt("float_window");
						}
						SpMmkvUtils.putValue(mContext, "key_float_display", String.valueOf(floatdisplay));

						if (!TextUtils.isEmpty(jdata.optString("float_window_url"))) {
							String noh5link = jdata.getString("float_window_url");
							SpMmkvUtils.putValue(getOwnerActivity(),"KEY_HTTPS_FLOAT_URL",noh5link);//存储其成功拉取的悬浮球https链接
						}


						activityMgr.pushViewToStack(new TryPlayView(ownerActivity,activityMgr,user, pass, sTicket, sStime,sUid));

					} catch (JSONException e) {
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
		onekeySyncTask.execute();
		activityMgr.showWaitingDialog();
	}

    
    /**
     * Builds acctArray from every valid database account, then adds local accounts whose username
     * matches no database username, then drops entries with empty names. For example, database [a,
     * b] and local [b, c, ""] give [a, b, c]. The adapter, ListView and PopupWindow are created
     * once and reused. The popup width comes from the anchor's width at first creation, and is 0
     * if the anchor has not been laid out yet.
     */
    private void popupWindowInit() {
        View view = findViewById(ResUtil.getId(mContext,"guild_popwindow"));
        int width = view.getWidth();
		int size =0;
		acctArray.clear();

		db_valid_accts = dbHelper.getAllValidAccounts();
		local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);

		if(db_valid_accts.size() > 0){
			for(int i =0; i < db_valid_accts.size(); i++){
				SDK_ACCOUNT acct = db_valid_accts.get(i);
				Logger.d("LoginView", "db_valid_accts index:" + i + "," + acct);
				acctArray.add(new Account(acct.user_name,acct.user_password,1));

			}
		} else {
			Logger.d("LoginView", "db_valid_accts empty");
		}

		Logger.d("LoginView", "local_valid_accts:" + local_valid_accts.toString());
		if(local_valid_accts.size() > 0){ // 只添加数据库中没有的本地帐号
			for(int i = 0; i < local_valid_accts.size(); i++) {
				Local_Account local = local_valid_accts.get(i);
				boolean isPresent = false;
				for (int index = 0; index < db_valid_accts.size(); index++) {
					SDK_ACCOUNT acct = db_valid_accts.get(index);
					if (acct.user_name.equals(local.username)) {
						isPresent = true;
						break;
					}
				}

				if (!isPresent) {
					acctArray.add(new Account(local.username, local.password, 1));
				}
			}
		}
		size = acctArray.size();

		ArrayList<Account> showarray = new  ArrayList<Account>();

		for (int j=0;j < size;j++) {
			if (!TextUtils.isEmpty(acctArray.get(j).user_name)) {
				showarray.add(acctArray.get(j));
			}
		}
		// The adapter receives this same list, so the positions passed to onItemClick index
		// acctArray directly.
		acctArray = showarray;

        if (adapter == null) {
            adapter = new AccountShowAdatper();
        }

        adapter.setAdapterObj(acctArray);
        if (popListView == null) {
			popListView = new ListView(mContext);
		}
        popListView.setDivider(getResources().getDrawable(ResUtil.getDrawableId(mContext,"guild_img_line")));
        popListView.setCacheColorHint(0xFF909090);
		popListView.setOnItemClickListener(this);
		popListView.setAdapter(adapter);

        // 内容，宽度，高度
        if(popupWindow == null)
			popupWindow = new PopupWindow(popListView, width, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(mContext,"guild_input_down")));
        // Whenever the popup closes, by selection, outside touch or an explicit dismiss, the arrow
        // image is reset.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        	@Override
			public void onDismiss() {
        		if(acctDownIV != null)
					guild_login_down_img.setBackgroundResource(ResUtil.getDrawableId(mContext,"guild_arrow_down"));
			}
		});
    }

    /**
     * Drops the popup 30 px below the guild_popwindow anchor; popupWindowInit must have run first
     * so popupWindow exists.
     */
    public void popupWindowShow() {
		View view = findViewById(ResUtil.getId(mContext, "guild_popwindow"));
		if(acctDownIV != null)
			guild_login_down_img.setBackgroundResource(ResUtil.getDrawableId(mContext, "guild_arrow_down"));
		popupWindow.showAsDropDown(view,0, 30);
	}

	/**
	 * Row data for the drop-down; every entry built here has is_valid 1.
	 */
	static class Account{
		String user_name;
		String user_password;
		int is_valid;

		Account(String name, String pass, int valid){
			user_name = name;
			user_password = pass;
			is_valid =valid;
		}
	}

	/**
	 * Set by a delete click to 1 when the tapped row is at position 1 and to 0 otherwise;
	 * handleDeleteUser uses it to choose which remaining account fills the fields.
	 */
	private  static int  currentpostion = 0;

    private static class ViewHolder {
        RelativeLayout delete;
        TextView account;
    }

    /**
     * Holds a reference to the list given, not a copy; item ids are simply row positions.
     */
    public class AccountShowAdatper extends BaseAdapter {
    	ArrayList<Account> array;
    	public void setAdapterObj(ArrayList<Account> infoobj) {
    		array = infoobj;
    		notifyDataSetChanged();
    	}
        @Override
        public int getCount() {
            return array.size();
        }

        @Override
        public Object getItem(int pos) {
        	//pos 对应itemid
            return array.get(pos);
        }
        
        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View v, ViewGroup parent) {

			final String acctname = array.get(position).user_name;//姓名
			final String acctpswd = array.get(position).user_password;//密码
            ViewHolder holder =null;
            if (v == null) {
                v = inflater.inflate(ResUtil.getLayoutId(mContext, "guild_account_list_item"), null);
                
                holder = new ViewHolder();
                holder.account = (TextView) v.findViewById(ResUtil.getId(mContext, "guild_account_name"));
                holder.delete = (RelativeLayout) v.findViewById(ResUtil.getId(mContext, "guild_account_dele"));

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

			Logger.d("LoginView", "AccountShowAdatper user:" + array.get(position).user_name + ", valid:" + array.get(position).is_valid);
			holder.account.setText(acctname);
			final String deletestr = acctname+","+acctpswd+","+position;
			 holder.delete.setTag(deletestr);
	        holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
	            public void onClick(View view) {
		             if(view !=null){
						 String[] strarry = view.getTag().toString().split(",");
						 String username = "",strpostion="0",password ="";

						 for(int i=0;i<strarry.length;i++){
							if(i == 0)
								username = strarry[i];
							else if (i == 1)
								password = strarry[i];
							else if (i == 2)
								strpostion = strarry[i];
						}
		                 staticdeleteusername = username;
                         savepoint = strpostion;
                         staticusername = username;
                         staticpassword = password;
		             }
	                // The dialog's delete callback calls handleDeleteUser, which reads the static
	                // fields set just above and currentpostion set just below. Both are in place
	                // before the user can confirm.
	                deleteDialog = new DeleteUserDialog(ownerActivity, 0, new DeleteUserDialog.DeleteCallback() {//点击删除回调
						@Override
						public void onDelete() {
							handleDeleteUser();
						}
					});
	                deleteDialog.show();
				  if ((position == 1))
					  currentpostion = 1;
				  else
					  currentpostion = 0;

	            }
	        });

            return v;
        }
    }


    /**
     * With exactly one entry in acctArray, it clears the fields, deletes the database row for
     * staticusername, marks the local entry invalid, clears the current user and returns. With
     * more entries, it fills the fields from entry 1, or from entry 0 when currentpostion is 1. It
     * then only marks the database row invalid rather than deleting it, and records the shown
     * account as the current user so updateAccount shows it on reattach.
     */
    private void handleDeleteUser() {
		Local_Account local_account = new Local_Account(staticusername, staticpassword, AccountHelper.ACCOUNT_INVALID);
		acctArray.remove(savepoint);
		Logger.d("LoginView", "handleDeleteUser size:" + acctArray.get(0).user_name + ", staticusername:" + staticusername);
		String user_name = "",user_password ="";
		if (!acctArray.isEmpty()) {
			if ((acctArray.size()) ==1) {
				usernameEt.setText("");
				passwordEt.setText("");
				dbHelper.deleteAccountByUsername(staticusername);
				AccountHelper.updateLocalAccounts(local_account);
				popupWindow.dismiss();
				adapter.notifyDataSetChanged();
				CommMessage.currentUserName = "";
				CommMessage.currentPassword = "";
				return;
			}
			 Account ac =acctArray.get(1);
			if (currentpostion ==1)
				 ac =acctArray.get(0);
			 user_name = ac.user_name;
			 user_password = ac.user_password;
			 usernameEt.setText(user_name);
			 passwordEt.setText(user_password);
		}else{
			usernameEt.setText("");
			passwordEt.setText("");
		}
		dbHelper.setAccountInvalid(staticusername);
		AccountHelper.updateLocalAccounts(local_account);
		popupWindow.dismiss();
		adapter.notifyDataSetChanged();
		CommMessage.currentUserName = usernameEt.getText().toString();
		CommMessage.currentPassword = passwordEt.getText().toString();
	}

    /**
     * Fills both fields and records the choice as the current user and as the real-name user, so
     * later reattachments and the real-name flow use this account.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		Account ac = acctArray.get(position);
		String user_name = ac.user_name;
		String user_password = ac.user_password;

		usernameEt.setText(user_name);
		passwordEt.setText(user_password);

		CommMessage.currentUserName = user_name;
		CommMessage.currentPassword = user_password;

		//用于切换回实名认证
		CommMessage.currentRealmainUserName = user_name ;
		CommMessage.currentRealmainPassword = user_password;

		chooseCurrentUser = true ;

		popupWindow.dismiss();
	}

	/**
	 * Clears the fields of the most recently constructed login view, through the static EditTexts.
	 */
	public static void editclear(){
		usernameEt.setText("");
		passwordEt.setText("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Catch back-key-press
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("loginview-keyback", "loginview-keyback");
			activityMgr.finishDialogOrActivity();
			return false;
		}
		Log.e("loginview_keyback", "loginview_keyback");
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Applies credentials left in CommMessage by a password reset. It fills the fields, marks the
	 * account valid in the local list and updates the database row with the name and new password.
	 * The static values are then cleared so this happens once. The thread only posts to the UI
	 * thread, so the work itself runs there after the constructor returns.
	 */
	private void judgeIfResetPassword(){
		if (CommMessage .sFindPass !=null){
			Log.e("loginviewreset", "loginviewreset");
			new  Thread(){
				@Override
				public void run() {
					ownerActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							usernameEt.setText(CommMessage.sFindUser);
							passwordEt.setText(CommMessage.sFindPass);
							Local_Account account = new Local_Account();
							account.username = CommMessage.sFindUser;
							account.password = CommMessage.sFindPass;
							account.isValid = ACCOUNT_VALID;
							AccountHelper.updateLocalAccounts(account);
							SDK_ACCOUNT sdk_account = new SDK_ACCOUNT();
							sdk_account.user_name = CommMessage.sFindUser;
							sdk_account.user_password = CommMessage.sFindPass;
							dbHelper.updateAccount(sdk_account);
							CommMessage.sFindPass=null;
							CommMessage.sFindUser=null;
						}
					});
				}
			}.start();
		}

	}
}
