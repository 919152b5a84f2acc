/*
 * Shows a real-name verification step inside the login flow and takes the user from it to a
 * completed login or back to the login screen. The confirm button sends the entered name and ID
 * number, together with the account name and password for the current mode, to a "set_idcard"
 * request. On success, doWhenPassRequest either reports through the callback or reads the stored
 * login map, clears it, and runs startLogin. The cancel button uses isBindPhoneHide to choose
 * between logging in without verification and returning to a new LoginView. All network work runs
 * in SdkAsyncTask instances, and the waiting dialog is shown after execute and cancelled at the
 * start of each onPostExecute.
 */
package cn.drabeto.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabeto.sdk.baseview.BaseView;
import cn.drabeto.sdk.baseview.IActivityManager;
import cn.drabeto.sdk.common.utils.LoginSwitchManage;
import cn.drabeto.sdk.common.utils.NetworkImpl;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.SdkAsyncTask;
import cn.drabeto.sdk.config.GlobalConfig;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.LoginViewActivity;
import cn.drabeto.sdk.login.QdLoginCallback;
import cn.drabeto.sdk.login.QdLoginResult;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.MoneyDiscountHelper;
import cn.drabeto.sdk.utils.SpMmkvUtils;
import cn.drabeto.sdk.utils.TipMessSingle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for both buttons, so every tap goes through onClick
 * below.
 */
public class RealViewMust extends BaseView {
	private EditText etUsername;
	private EditText etCardNum;
	private TextView OkBtn;
	private ImageView mCancleBtn;

	private Context mContext = null;

	/**
	 * Holds the submission task. loginSyncTask is shared by startLogin and startLoginNoReal, so
	 * whichever runs last replaces the reference.
	 */
	private SdkAsyncTask<String> RealSyncTask = null;
	private SdkAsyncTask<String> loginSyncTask = null;

	/**
	 * When non-null, startRealRequest takes the account from the "gameReal" source, and a passed
	 * verification is reported through this callback instead of starting a login.
	 */
	private QdLoginCallback callback = null;

	IActivityManager activityMgr = null;
	private Activity ownerActivity;

	//关闭时是否跳过实名直接登录
	private boolean isBindPhoneHide;

	/**
	 * Sets the cancel mode from GlobalConfig.sRegCard: 1 skips verification and 2 returns to the
	 * login screen. Any other value leaves the field at its default of false, which also returns
	 * to the login screen.
	 */
	public RealViewMust(Activity ownerActivity,	IActivityManager activityMgr) {
		super(ownerActivity.getBaseContext(),
				ResUtil.getLayoutId(ownerActivity.getBaseContext(), "guild_real_view_must"));
		mContext = ownerActivity.getBaseContext();
		this.activityMgr = activityMgr;
		this.ownerActivity = ownerActivity;

		if (GlobalConfig.sRegCard == 1){
			isBindPhoneHide=true;
		}else if (GlobalConfig.sRegCard == 2){
			isBindPhoneHide=false;
		}
		initView();
		CommMessage.sBindAndReal = true;
	}

	/**
	 * Builds the same state as the two-argument constructor, with the cancel mode taken from
	 * GlobalConfig.sRegCard.
	 */
	public RealViewMust(Activity ownerActivity,	IActivityManager activityMgr,QdLoginResult result) {
		super(ownerActivity.getBaseContext(),
				ResUtil.getLayoutId(ownerActivity.getBaseContext(), "guild_real_view_must"));
		mContext = ownerActivity.getBaseContext();
		this.activityMgr = activityMgr;
		this.ownerActivity = ownerActivity;

		if (GlobalConfig.sRegCard == 1){
			isBindPhoneHide=true;
		}else if (GlobalConfig.sRegCard == 2){
			isBindPhoneHide=false;
		}
		initView();
		CommMessage.sBindAndReal = true;
	}


	/**
	 * Lets the caller set the cancel mode directly instead of reading GlobalConfig.sRegCard.
	 */
	public RealViewMust(Activity ownerActivity,IActivityManager activityMgr,boolean isBindPhoneHide) {
		super(ownerActivity.getBaseContext(),
				ResUtil.getLayoutId(ownerActivity.getBaseContext(), "guild_real_view_must"));
		mContext = ownerActivity.getBaseContext();
		this.activityMgr = activityMgr;
		this.ownerActivity = ownerActivity;

		this.isBindPhoneHide=isBindPhoneHide;
		initView();
		CommMessage.sBindAndReal = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postInvalidate();
		// Keeps CommMessage.sifReturnLoginView true only while this view is attached to a window;
		// onDetachedFromWindow resets it.
		CommMessage.sifReturnLoginView =true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		CommMessage.sifReturnLoginView =false;
	}

	/**
	 * Views are looked up by resource name through ResUtil because the ids are resolved at
	 * runtime. onClick depends on the same names, so renaming a layout id means changing both
	 * places.
	 */
	private void initView() {
		etUsername = (EditText) findViewById(ResUtil.getId(mContext, "et_true_name"));
		etUsername.setInputType(InputType.TYPE_CLASS_TEXT);
		etCardNum = (EditText) findViewById(ResUtil.getId(mContext, "et_verify_number"));
		OkBtn = (TextView) findViewById(ResUtil.getId(mContext, "cc_real_confirm"));
		OkBtn.setOnClickListener(this);

		mCancleBtn = (ImageView) findViewById(ResUtil.getId(mContext, "cancle_new_real_cc"));
		mCancleBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The id is resolved again from its name on each click and compared with the clicked
		// view's id.
		if (view.getId() == ResUtil.getId(mContext, "cc_real_confirm")) {
			startRealRequest();
		}
		else if (view.getId() == ResUtil.getId(mContext, "cancle_new_real_cc")) {
			if (isBindPhoneHide){
				// The notice is only a toast; the login without verification still goes ahead
				// either way.
				if (LoginSwitchManage.getInstance().result_must_ccreal) {
					Toast.makeText(mContext, TipMessSingle.nine_cancle, Toast.LENGTH_LONG).show();
				}
				Map<String,String> map=GuildBaseInfo.getInstance().GetLoginAuMess();
				if (map!=null){
					String realuser=map.get("plat_user_name");
					String password=map.get("password");
					// The stored credentials are copied into locals and the map is cleared before
					// the request starts, so they are not picked up again by a later step.
					GuildBaseInfo.getInstance().clearLogMap();
					startLoginNoReal(realuser,password);
					Log.e("realuser","realuser"+realuser);
				}else{
					Toast.makeText(mContext,"\u4fe1\u606f\u4e3a\u7a7a",Toast.LENGTH_LONG).show();
					GuildBaseInfo.getInstance().clearLogMap();
					// With no stored credentials there is nothing to log in with, so the owner
					// activity is closed.
					ownerActivity.finish();
				}
			}else{
				Log.e("clickcancle_new_real_cc","clickcancle_new_real_cc");
				// Turns off auto login, removes this view from the stack and pushes a new
				// LoginView in its place.
				CommMessage.canAutoLogin = false;
				activityMgr.NewpopViewFromStack();
				BaseView baseView =new LoginView(ownerActivity,activityMgr);
				activityMgr.pushViewToStack(baseView);
			}
		}
	}


	public void commitPeopleMessae(String plat_user, String platpassword, String timename, String numberid) {
		// Builds the verification request with the "set_idcard" action. The response must have a
		// "state" string holding JSON with "code" and "msg", plus a "data" string when code is 1.
		final Map regMap = GuildBaseInfo.getInstance().realParamReq(mContext,plat_user,platpassword,timename,numberid,"set_idcard");

		RealSyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doGuildRequest(regMap);
			}

			@Override
			protected void onPostExecute(String result) {
				activityMgr.cancelWaitingDialog();
				Log.e("realmustcommitrst","realmustcommitrst:"+result);
				// A null response is treated like an empty one, and both show the network error
				// toast.
				if (result == null) {
					result = "";
				}
				if (result.equals("")) {
					Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject dateJson = new JSONObject(result);
						String stateStr = dateJson.getString("state");
						JSONObject stateJson = new JSONObject(stateStr);

						int code = stateJson.getInt("code");
						String msg = stateJson.getString("msg");
						// The server message is shown for every parsed response, whether it
						// succeeded or failed.
						Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
						if (code == 1) {
							String dataStr = dateJson.getString("data");
							JSONObject datajson = new JSONObject(dataStr);
							// optInt returns 0 when the key is missing, so data of
							// {"is_idcard_valid":1} stores "1", while data without the key stores
							// "0".
							int cm_cert = datajson.optInt("is_idcard_valid");
							CommMessage.setCmCert(String.valueOf(cm_cert));
							doWhenPassRequest();
						}
					} catch (JSONException e) {
						// Parse errors are only logged. The dialog has already been cancelled, so
						// the view stays open for another attempt.
						Log.d("BindPhone","registed phone returns error msg");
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
		RealSyncTask.execute();
		activityMgr.showWaitingDialog();
	}

	/**
	 * Trims both inputs but does not check them for emptiness. The server is left to reject a
	 * blank name or ID number.
	 */
	public void startRealRequest() {
		// User info
		String username = etUsername.getText().toString().trim();
		String cardnum = etCardNum.getText().toString().trim();

		String realtype = CommMessage.getRealType();

		Map<String, String> Mess = GuildBaseInfo.getInstance().GetLoginAuMess();
		String plat_user = Mess == null ? null : Mess.get("plat_user_name");
		// By default the password is empty and the account name comes from the login map; the
		// branches below replace them depending on realtype.
		String platpassword ="";
		String user_id = Mess == null ? null : Mess.get("user_id");

		if (callback != null){
			realtype="gameReal";
		}

		// "login" and "register" take both the name and the password from the stored login map.
		// "gameReal", which is forced whenever a callback is set, takes them from the
		// GuildBaseInfo getters instead.
		if (realtype.equals("login") || realtype.equals("register")){
			Map<String, String> logMess = GuildBaseInfo.getInstance().GetLoginAuMess();
			if (logMess!=null){
				plat_user = logMess.get("plat_user_name");
				platpassword = logMess.get("password");
				Log.e("realusernameMessReal","realusernameMessReal"+plat_user);
			}
		}else if (realtype.equals("gameReal")){
			plat_user = GuildBaseInfo.getInstance().getYuanpfusername();
			platpassword = GuildBaseInfo.getInstance().getYuanpassword();
			Log.e("realusernamegameReal", "realusernamegameReal" + plat_user);
		}

		// 检验网络
		if (!NetworkImpl.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
			return;
		}
		commitPeopleMessae( plat_user, platpassword, username, cardnum);
	}

	/**
	 * Called only after a response with code 1. With no callback and no stored login map, this
	 * method does nothing further and the view stays on screen.
	 */
	private void doWhenPassRequest() {
		Log.d("realviewmust_dowhenpass","realviewmust_dowhenpass");
		if (callback != null) {
			String isCm = CommMessage.getCmCert();
			// Passes the certification flag saved by commitPeopleMessae as the result data, then
			// removes this view.
			callback.callback(QdLoginCallback.GET_ANTI_SIGN_SUCCESS,isCm,null);
			activityMgr.NewpopViewFromStack();
		}else{
			Map<String,String> LogMap = GuildBaseInfo.getInstance().GetLoginAuMess();
			if (LogMap!=null){
				String platformUid = LogMap.get("plat_user_name");
				String password = LogMap.get("password");
				GuildBaseInfo.getInstance().clearLogMap();
				startLogin(platformUid,password);
			}
		}
	}

	/**
	 * Sends the normal login with the account name and password read from the login map. If
	 * building the parameters fails, it shows a toast and returns before any task or dialog
	 * starts.
	 */
	private void startLogin(final String platformuid,final String password){
		final Map params = GuildBaseInfo.getInstance().buildLoginGuild(mContext,platformuid,password);
		if (params==null){
			Toast.makeText(mContext,"\u4f20\u5165\u53c2\u6570\u6709\u8bef...",Toast.LENGTH_LONG).show();
			return;
		}

		loginSyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doGuildRequest(params);
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("realviewstartrst","realviewstartrst"+result);
				activityMgr.cancelWaitingDialog();
				if (result == null) {
					result = "";
				}
				if ("".equals(result)) {
					Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					String state=jsonObject.getString("state");
					JSONObject jsonObjectstate= new JSONObject(state);
					int code = jsonObjectstate.getInt("code");
					String msg = jsonObjectstate.getString("msg");
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
					if (code==1){
						String data = jsonObject.getString("data");
						JSONObject jsonObjectdata = new JSONObject(data);

						String ticket = GlobalConfig.ticket;
						String stime = GlobalConfig.stime;
						String unionuser_id;
						// A data object with "id" supplies the user id, token and expiry from the
						// response. Otherwise the GlobalConfig token and time are kept and the id
						// comes from "user_id", or "" if that is missing. For example,
						// {"user_id":"42"} gives the id "42" with the global values.
						if (jsonObjectdata.has("id")){
							unionuser_id = jsonObjectdata.optString("id");
							ticket = jsonObjectdata.optString("ticket");
							stime = String.valueOf(jsonObjectdata.getInt("expires_in"));
						}else {
							unionuser_id = jsonObjectdata.has("user_id")?jsonObjectdata.optString("user_id"):"";
						}
						if (data.equals("")){
							return;
						}

						// The float-window URL is saved only when the response has a non-empty
						// value for it.
						if (!TextUtils.isEmpty(jsonObjectdata.optString("float_window_url"))){
							String floatWindowUrl = jsonObjectdata.getString("float_window_url");
							SpMmkvUtils.putValue(getOwnerActivity(), "KEY_HTTPS_FLOAT_URL", floatWindowUrl);
						}

						//格式化折扣
						MoneyDiscountHelper.applyDiscountValue(getContext(), jsonObjectdata);

						// Hands the login result to the activity manager, which then closes the
						// dialog or activity hosting this view.
						QdLoginResult mLoginResult = new QdLoginResult(unionuser_id,platformuid, ticket,stime,"0","");
						activityMgr.notifyLoginSuccess(mLoginResult);
						activityMgr.finishDialogOrActivity();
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
		loginSyncTask.execute();
		activityMgr.showWaitingDialog();
	}

	/**
	 * Logs in without real-name verification, using the "login" action. Unlike startLogin, a
	 * successful result here always carries "0" as its time value.
	 */
	private void startLoginNoReal(final String plat_user_name,String password){
		final Map params = GuildBaseInfo.getInstance().loginNoReal(mContext,plat_user_name,password,"login");
		Log.e("realmustparams","realmustparams");
		if (params==null){
			Toast.makeText(mContext,"\u4f20\u5165\u53c2\u6570\u6709\u8bef...",Toast.LENGTH_LONG).show();
			return;
		}

		loginSyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doGuildRequest(params);
			}

			@Override
			protected void onPostExecute(String result) {
				activityMgr.cancelWaitingDialog();
				// TextUtils.isEmpty treats both null and "" as a network failure.
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
				} else {
					try {
						Log.e("realviewmustrst","realviewmustrst"+result);
						JSONObject jsonObject = new JSONObject(result);
						String stateStr = jsonObject.getString("state");
						JSONObject jsonState = new JSONObject(stateStr);
						int code = jsonState.getInt("code");
						String msg = jsonState.optString("msg");
						if (code == 1) {
							String dataStr = jsonObject.getString("data");
							if (dataStr!=null && !dataStr.equals("")){
								JSONObject jsonObject2 = new JSONObject(dataStr);
								String unionuser_id = jsonObject2.optString("id");
								String ticket = jsonObject2.optString("ticket");
								QdLoginResult mLoginResult = new QdLoginResult(unionuser_id,plat_user_name, ticket,"0","0","");
								// Success is reported only when the manager is a
								// LoginViewActivity, but finishDialogOrActivity runs in every case
								// once the data is non-empty.
								if (activityMgr instanceof  LoginViewActivity){
									LoginViewActivity mloginVActivity = (LoginViewActivity) activityMgr;
									mloginVActivity.staticnotifyLoginSuccess(mLoginResult, mContext);//登录接口回调成功的方法
								}
								activityMgr.finishDialogOrActivity();
							}
							// On code 1 the method returns without showing the server message.
							// Only failures reach the toast below, and optString gives "" if "msg"
							// is missing.
							return;
						}
						Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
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
		loginSyncTask.execute();
		activityMgr.showWaitingDialog();
	}
}
