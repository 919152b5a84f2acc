/*
 * Shows a screen for setting a new password: the input field is kept to ASCII letters and digits,
 * an eye icon toggles whether the text is visible, a back icon leaves the screen, and the login
 * button submits. Submitting checks the network and a six-character minimum, then builds
 * parameters from the stored username, the typed text and the "set_pwd" action. It sends them on
 * an SdkAsyncTask while the activity manager shows a waiting dialog. When the reply's state code
 * is 1, the new password is stored in CommMessage.sFindPass and navigation returns to a fresh
 * LoginView.
 */
package cn.drabeto.sdk.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabeto.sdk.baseview.BaseView;
import cn.drabeto.sdk.baseview.IActivityManager;
import cn.drabeto.sdk.common.utils.NetworkImpl;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.SdkAsyncTask;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.TipMessSingle;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ResetPassView.java 
 * @Description: 重置密码页面
 */
@SuppressLint("ResourceAsColor")
public class ResetPassView extends BaseView{
	private Context mContext;
	private IActivityManager activityMgr;
	private EditText guild_login_username_et;
	private TextView login,callcustom;
	private ImageView guild_passseen,guild_reset_back;
	/**
	 * Values passed in by the constructor. Of these, only username is used, when building the
	 * reset request.
	 */
	private String id,username,phonenum;
	private Activity ownerActivity;
	/**
	 * Holds the most recent request task. A new one is created on each submit.
	 */
	private SdkAsyncTask<String> resetPassAsyncTask = null;
	public ResetPassView(Activity owner,
			IActivityManager activityMgr,String phonenum,String id,String username) {
		// The layout is looked up by name through ResUtil, using the owner's base context rather
		// than the Activity itself.
		super(owner.getBaseContext(), ResUtil.getLayoutId(owner.getBaseContext(), "guild_resetpass"));
		mContext = owner.getBaseContext();
		this.activityMgr = activityMgr;
		this.id = id;
		this.username = username;
		ownerActivity = owner;
		this.phonenum = phonenum;
        initView();
	}
    @SuppressLint("ResourceAsColor")
	@SuppressWarnings("deprecation")
	private void initView() {
         guild_login_username_et = (EditText) findViewById(ResUtil.getId(mContext, "guild_login_username_et"));
         guild_login_username_et.addTextChangedListener(new TextWatcher() {
             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {

             	String str = guild_login_username_et.getText().toString(); // 得到输入框中的字符串
             	// Removes every character outside a-z, A-Z and 0-9. For example "ab c!1" becomes
             	// "abc1".
             	Pattern pattern = Pattern.compile("[^a-zA-Z0-9]"); // 正则表达式
             	Matcher matcher = pattern.matcher(str); //通过输入的字符串生成匹配器
             	String filtered = matcher.replaceAll(""); //通过匹配器将特殊字符转成空字符串
             	filtered = filtered.trim();
                 // Only rewrites the field when something was removed. The setText call fires this
                 // watcher again, but the second pass finds nothing to strip, so the recursion
                 // stops there. The cursor is moved to the end of the cleaned text.
                 if (!str.equals(filtered)) {
                     guild_login_username_et.setText(filtered);
                     guild_login_username_et.setSelection(filtered.length());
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
        login = (TextView) findViewById(ResUtil.getId(mContext, "login"));
        callcustom = (TextView) findViewById(ResUtil.getId(mContext, "callcustom"));
        guild_passseen = (ImageView) findViewById(ResUtil.getId(mContext, "guild_passseen"));
        guild_reset_back = (ImageView) findViewById(ResUtil.getId(mContext, "guild_reset_back"));
        login.setOnClickListener(this);
        callcustom.setOnClickListener(this);
        guild_passseen.setOnClickListener(this);
        // Starts unselected, which onClick treats as the hidden state, so the first tap makes the
        // text visible.
        guild_passseen.setSelected(false);
        guild_reset_back.setOnClickListener(this);
    }
    @SuppressWarnings("deprecation")
	@Override
    public void onClick(View v) {
        // This local id shadows the id field. View ids are resolved by name on each click and
        // compared against it.
        int id = v.getId();
        if(id == ResUtil.getId(mContext, "login"))
        {
        	resetRequest();
        }
        else if(id == ResUtil.getId(mContext, "guild_passseen"))
        {
        	Log.e("clickguild_passseen", "clickguild_passseen");
        	// The selected flag is the only record of visibility. Each tap flips it and swaps both
        	// the icon and the input type to match.
        	if(guild_passseen.isSelected())
        	{
        		guild_passseen.setSelected(false);
        		guild_passseen.setBackgroundResource(ResUtil.getDrawableId(mContext, "guild_eye_off"));
        		 //隐藏密码
        		guild_login_username_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        	}
        	else
        	{
        		guild_passseen.setSelected(true);
        		guild_passseen.setBackgroundResource(ResUtil.getDrawableId(mContext, "guild_eye_on"));
        	//显示密码
        		guild_login_username_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        	}
        }
        else if(id == ResUtil.getId(mContext, "guild_reset_back"))
        {
        	// Pops this view off the stack.
        	activityMgr.NewpopViewFromStack();
        }
    }
	private void resetRequest() {
		// Checked first, so an offline tap shows the network error and sends nothing.
		if (!(NetworkImpl.isNetworkConnected(getContext()))) {
			Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
			return;
		}
		// Text shorter than six characters is rejected. For example "abc12" has length 5 and is
		// refused before any request is made.
		if (guild_login_username_et.getText().toString().length()<6)
		{
			Toast.makeText(mContext, TipMessSingle.two_passtooshort, Toast.LENGTH_LONG).show();
			return;
		}
		// Parameters are built on the UI thread and captured as a final local for the background
		// call.
		final Map params = GuildBaseInfo.getInstance().resetPassParam(mContext,username,guild_login_username_et.getText().toString(),"set_pwd");
		resetPassAsyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				Log.e("resetpass", "resetpass");
				return HttpReq.doGuildRequest(params);
			}
			protected void onPostExecute(String result) {
				// The waiting dialog is dismissed before the result is examined, so it closes on
				// success, failure and parse errors alike.
				activityMgr.cancelWaitingDialog();
				Log.e("resetpassrst", "resetpassrst"+result);
				// A null or empty reply is reported as a network error.
				if (TextUtils.isEmpty(result)) {							
					Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					return;
				}else
				{
		        	try {
						JSONObject json=new JSONObject(result);
						// "state" is read as a string that holds JSON, so it is parsed a second
						// time. A missing field or code throws JSONException, which is only
						// logged, and the screen stays as it is.
						JSONObject jstate = new JSONObject(json.getString("state"));
						int code =  jstate.getInt("code");
						String msg = jstate.optString("msg");//字段可能为空，用opt安全获取方式
						// The server message is shown whatever the code is.
						Toast.makeText(ResetPassView.this.getContext(), msg, Toast.LENGTH_LONG).show();
						if(code == 1)
						{
							// The password is saved before the views are popped, so it is already
							// set when LoginView is created.
							CommMessage.sFindPass = guild_login_username_et.getText().toString();
							// The first pop removes this view and the second removes the view
							// beneath it. LoginView is then pushed in their place.
							activityMgr.NewpopViewFromStack();
							//重新登录
							activityMgr.NewpopViewFromStack();
							activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));
						}
		        	} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}

			protected void onCancelled() {
				
			}
			@Override
			public Activity getOwnerActivity() {
				
				// Gives the task the Activity it runs for.
				return ownerActivity;
			}
		};
		// The task is started before the dialog is shown. onPostExecute later dismisses that
		// dialog.
		resetPassAsyncTask.execute();
		activityMgr.showWaitingDialog();
	}
}
