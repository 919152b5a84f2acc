/*
 * Runs the SDK login flow inside a dialog and reports the outcome to the host callback kept in the
 * static CommMessage.sLoginCallback. Screens are BaseView objects held on a stack. Pushing one
 * makes it the only child of the scroll view. Back handling either pops entries and redraws the
 * new top, or reports a quit once nothing is left, with CommMessage flags shared with other
 * classes choosing the branch. A full wake lock is built during creation, acquired right after it,
 * and released when the dialog leaves its window.
 */
package cn.drabeto.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabeto.sdk.FancyManager;
import cn.drabeto.sdk.baseview.BaseView;
import cn.drabeto.sdk.baseview.IActivityManager;
import cn.drabeto.sdk.common.utils.Logger;
import cn.drabeto.sdk.common.utils.NetworkImpl;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.ResourceUtil;
import cn.drabeto.sdk.common.utils.SdkAsyncTask;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.entity.Session;
import cn.drabeto.sdk.login.view.LoginView;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.SpMmkvUtils;

import java.util.Stack;

public class LoginViewDialog extends Dialog implements View.OnClickListener, IActivityManager {
	private SdkAsyncTask<String> initAsyncTask;

	private LinearLayout titleBar;
	private TextView titleDes;
	private LinearLayout titleSteps;


	/**
	 * Screen history: the top entry is the view shown in content, and back handling pops from
	 * here.
	 */
	private Stack<BaseView> vStack = new Stack<BaseView>();

	/**
	 * Base context of the host activity, used for resource lookups, the inflater and system
	 * services.
	 */
	private Context mContext;
	private Activity mActivity;

	private ScrollView content;
	private TextView startDisplayTv;
	private Button startConfirmBtn;
	private LayoutInflater inflater;

	/**
	 * Fill-parent size given to every screen added to the scroll view.
	 */
	private FrameLayout.LayoutParams ScrollViewLayoutParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	/**
	 * Only one waiting dialog is tracked at a time; showWaitingDialog replaces any earlier one.
	 */
	private Dialog waitingDialog = null;
	private ImageView rotate_anim_img = null;
	private RotateAnimation rotate_anim = null;
	private PowerManager.WakeLock wakeLock = null;


	/**
	 * The callback goes into a static shared field, so each new dialog replaces the callback that
	 * every reader of that field uses, the static success method included.
	 */
	public LoginViewDialog(Context context, int theme, Activity myContext, QdLoginCallback callback){
		super(context, theme);
		this.mContext = myContext.getBaseContext();
		this.mActivity = myContext;
		CommMessage.sLoginCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initCreate();
		// acquire needs the wake lock that initCreate builds, so this order matters; the full wake
		// lock keeps the screen on until onDetachedFromWindow releases it.
		this.wakeLock.acquire();//使屏幕保持常亮
	}

	private void initCreate(){
		this.inflater = LayoutInflater.from(mContext);
		this.wakeLock = ((PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "M_Lock");

		// Both branches end the same way: the login layout is shown, a LoginView is on the stack,
		// and neither back cancel nor an outside touch closes the dialog.
		if(CommMessage.isChangingAccount){
			setContentView(ResUtil.getLayoutId(mContext, "guild_login_activity"));
			this.initView();
			this.pushViewToStack(new LoginView(this.mActivity, this));
			this.setCanceledOnTouchOutside(false);
			this.setCancelable(false);
		}else{
			// Outside account switching, stored session data is cleared and the guild login flag
			// is reset before the login screen is built.
			Session.clear(mContext);
			setContentView(ResUtil.getLayoutId(mContext, "guild_start_view"));
			this.startDisplayTv = (TextView)this.findViewById(ResUtil.getId(mContext, "guild_start_display_tv"));
			TextView startHotlineTv = (TextView)this.findViewById(ResUtil.getId(mContext, "guild_start_hotline_tv"));
			TextView startQqTv = (TextView)this.findViewById(ResUtil.getId(mContext, "guild_start_qq_tv"));
			this.startConfirmBtn = (Button)this.findViewById(ResUtil.getId(mContext, "guild_start_confirm_btn"));
			this.startConfirmBtn.setOnClickListener(this);

			this.rotate_anim_img = (ImageView)this.findViewById(ResUtil.getId(mContext, "guild_start_img_rotate"));
			GuildBaseInfo.isGuildLogin = false;
			startHotlineTv.setText("");
			startQqTv.setText("");
			// initView must follow this setContentView, because it looks up its views in this
			// layout.
			setContentView(ResUtil.getLayoutId(mContext, "guild_login_activity"));
			this.initView();
			this.pushViewToStack(new LoginView(this.mActivity, this));
			this.setCanceledOnTouchOutside(false);
			this.setCancelable(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResUtil.getId(mContext, "guild_back")) {
			this.onBackPressed();
		} else if (v.getId() == ResUtil.getId(mContext, "guild_start_confirm_btn")) {
			this.init();
		}
	}

	//初始化用动画
	private RotateAnimation getRotateAnim(){
		// Built once and then reused: one full turn about the image centre every 1500 ms, at a
		// constant speed, repeating until cleared.
		if(this.rotate_anim == null){
			this.rotate_anim = new RotateAnimation(
					0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			this.rotate_anim.setDuration(1500);//设置动画持续时间
			this.rotate_anim.setRepeatMode(Animation.RESTART);
			this.rotate_anim.setRepeatCount(Animation.INFINITE);
			this.rotate_anim.setInterpolator(new LinearInterpolator());
		}
		return this.rotate_anim;
	}

	//通知取消、失败
	private void notifyLoginQuit(){
		// Reports USER_QUIT with no result; the dialog is dismissed whether or not a callback is
		// set.
		if(CommMessage.sLoginCallback != null) {
			CommMessage.sLoginCallback.callback(QdLoginCallback.USER_QUIT, QdLoginCallback.USER_QUIT_DES, null);
		} else {
			Logger.print_red("logincallback is null");
		}
		this.dismissDialog();
		Logger.print_red("LoginActivity Finished");
	}

	//通知登录成功
	@Override
	public void notifyLoginSuccess(QdLoginResult loginResult) {
		// The flag is set even when no callback exists; the toast and the floating window follow
		// only a delivered callback, and the window appears only when the stored key_float_display
		// value is "1".
		GuildBaseInfo.isGuildLogin = true;
		if (CommMessage.sLoginCallback != null) {
			CommMessage.sLoginCallback.callback(QdLoginCallback.SUCCEEDED, QdLoginCallback.SUCCEEDED_DES, loginResult);
			CommMessage.havedlogin = true;
			new ShowToastMsg().show(getContext(),  loginResult.userName + ", " + "登录成功" + " ~ ");
			if(SpMmkvUtils.getValue(getContext(), "key_float_display") != null) {
				if (SpMmkvUtils.getValue(getContext(), "key_float_display").equals("1"))
					FancyManager.getInstance().showFloat(this.mContext);
			}
		} else {
			Log.e("notify Login","login callback is null");
		}
	}

	/**
	 * Same steps as notifyLoginSuccess, but with a context from the caller, so it runs without a
	 * dialog instance.
	 */
	public static void staticnotifyLoginSuccess(QdLoginResult loginResult,Context mcontext) {
		GuildBaseInfo.isGuildLogin = true;
		if (CommMessage.sLoginCallback != null) {
			CommMessage.sLoginCallback.callback(QdLoginCallback.SUCCEEDED, QdLoginCallback.SUCCEEDED_DES, loginResult);
			CommMessage.havedlogin = true;
			new ShowToastMsg().show(mcontext,  loginResult.userName + ", " + "登录成功" + " ~ ");
			if(SpMmkvUtils.getValue(mcontext, "key_float_display") != null) {
				if (SpMmkvUtils.getValue(mcontext, "key_float_display").equals("1"))
					FancyManager.getInstance().showFloat(mcontext);
			}
		} else {
			Log.e("notify Login","login callback is null");
		}
	}

	private void init() {
		this.startConfirmBtn.setVisibility(View.GONE);
		this.startDisplayTv.setVisibility(View.GONE);
		this.rotate_anim_img.setVisibility(View.VISIBLE);
		this.rotate_anim_img.startAnimation(this.getRotateAnim());
		// When offline, the spinner stops and the local network error shows with the button again,
		// so the user can retry.
		if(!NetworkImpl.isNetworkConnected(this.mContext)){
			this.rotate_anim_img.clearAnimation();
			this.rotate_anim_img.setVisibility(View.GONE);
			this.startDisplayTv.setText(ResourceUtil.getStringFromRes(this.mContext,
					ResUtil.getStringId(this.mContext, "guild_sdk_init_local_network_error")));
			this.startDisplayTv.setVisibility(View.VISIBLE);
			this.startConfirmBtn.setVisibility(View.VISIBLE);
			return;
		}
		this.initAsyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				rotate_anim_img.clearAnimation();
				rotate_anim_img.setVisibility(View.GONE);
				// The result "ok" switches to the login layout and pushes a fresh LoginView, and
				// null shows the server error; either way the button and the text are shown again.
				if(result != null){
					if(result.equals("ok")){
						setContentView(ResUtil.getLayoutId(mContext, "guild_login_activity"));
						initView();
						pushViewToStack(new LoginView(mActivity, LoginViewDialog.this));
					}
				}else{
					startDisplayTv.setText(ResourceUtil.getStringFromRes(mContext,
							ResUtil.getStringId(mContext, "guild_sdk_init_network_server_error")));
				}
				startConfirmBtn.setVisibility(View.VISIBLE);
				startDisplayTv.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onCancelled() {
			}

			@Override
			public Activity getOwnerActivity() {
				return (Activity)mContext;
			}
		};
		this.startDisplayTv.setText(
				ResourceUtil.getStringFromRes(this.mContext, ResUtil.getStringId(mContext,
						"guild_sdk_init")));
		this.initAsyncTask.execute();
	}

	private void initView() {
		this.titleBar = (LinearLayout)findViewById(ResUtil.getId(mContext, "guild_title_bar"));
		final ImageView back = (ImageView)findViewById(ResUtil.getId(mContext, "guild_back"));
		back.setOnClickListener(this);

		this.titleDes = (TextView) findViewById(ResUtil.getId(mContext, "guild_title_desc"));

		this.titleSteps = (LinearLayout) findViewById(ResUtil.getId(mContext, "guild_title_steps"));
		this.content = (ScrollView) findViewById(ResUtil.getId(mContext, "guild_login_content"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key's down event and reports every other key as unhandled.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	public void onDetachedFromWindow() {
		// Cancels any pending init task and releases the wake lock acquired in onCreate.
		if(this.initAsyncTask != null){
			this.initAsyncTask.cancel(true);
		}
		this.wakeLock.release();
		super.onDetachedFromWindow();
	}

	@Override
	public void showWaitingDialog() {
		// Closing any earlier waiting dialog first keeps only one on screen.
		this.cancelWaitingDialog();
		View parentView = this.inflater.inflate(
				ResUtil.getLayoutId(this.mContext, "guild_waiting_dialog"), null);
		LinearLayout layout = (LinearLayout)parentView.findViewById(
				ResUtil.getId(this.mContext, "guild_waiting_dialog_layout"));
		ImageView waitingImg = (ImageView)parentView.findViewById(
				ResUtil.getId(this.mContext, "guild_waiting_img"));
		waitingImg.startAnimation(AnimationUtils.loadAnimation(this.mContext,
				ResUtil.getAnimId(this.mContext, "guild_waiting_anim")));
		this.waitingDialog = new Dialog(this.mActivity,
				ResUtil.getStyleId(this.mContext, "guild_waiting_dialog"));
		this.waitingDialog.setCanceledOnTouchOutside(false);
		this.waitingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		this.waitingDialog.setCancelable(true);
		this.waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the waiting dialog stops the sync task of the top view, if the stack
				// has one.
				if (vStack.size() > 0) {
					BaseView vWrapper = vStack.peek();
					vWrapper.stopSyncTask(true);
				}
			}
		});
		this.waitingDialog.show();
	}

	@Override
	public void cancelWaitingDialog() {
		if (this.waitingDialog != null && this.waitingDialog.isShowing()){
			this.waitingDialog.dismiss();
		}
		// The reference is cleared even when the dialog was not showing, so the next call starts
		// fresh.
		this.waitingDialog = null;
	}

	@Override
	public void showToastMsg(final String msg) {
		// Posted to the UI thread, so screens may call it from background work.
		this.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void pushViewToStack(BaseView bv) {
		this.vStack.push(bv);
		// content must already be set by initView before the redraw runs.
		this.updateContent(bv);
	}

	private void updateContent(final View cv) {
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing the old children leaves the given view as the only one in content.
				content.setVisibility(View.VISIBLE);
				content.removeAllViews();
				content.addView(cv, ScrollViewLayoutParams);
			}
		});
	}

	@Override
	public void popViewFromStack() {
		// On an empty stack this does nothing; the content is not redrawn here, so callers do
		// that.
		if (this.vStack.size() > 0) {
			this.vStack.pop();
			Log.e("popViewFromStack","popViewFromStack");
		}
	}

	@Override
	public void setMessBind(boolean ifSetNotifyArgs) {
	}

	@Override
	public void popViewFromStackWithUpdatedContent() {
		this.onBackPressed();
	}

	@Override
	public void showTitleBar(boolean ifShowTitleBar) {
		// titleBar stays null until initView runs, and calls before that change nothing.
		if (ifShowTitleBar) {
			if(this.titleBar != null) {
				this.titleBar.setVisibility(View.VISIBLE);
			}
		} else {
			if(this.titleBar != null) {
				this.titleBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void showLogoBar(int visibility) {
	}

	@Override
	public void setTitleDesc(int visibility, String titleDescText) {
		this.titleDes.setVisibility(visibility);
		// A null text changes only the visibility and keeps the current text.
		if(titleDescText != null) {
			this.titleDes.setText(titleDescText);
		}
	}

	@Override
	public void showTitleSteps(int visibility, int total) {
		// Only the visibility is applied; total is not used.
		this.titleSteps.setVisibility(visibility);
	}


	@Override
	public void setTitleStep1Content(String str) {
	}

	@Override
	public void setTitleStep2Content(String str) {
	}

	@Override
	public void showMenuItems(int visibility, int showItem) {
	}

	@Override
	public void onBackPressed() {
		// The flags are checked in order and the first true one decides.
		if(CommMessage.sifLoginViewNow){//login，通知使用者关闭界面
			this.notifyLoginQuit();
			
		}else if(CommMessage.sifRealReturnLoginView){
			// Drops the two top entries and clears the flag; the content is not redrawn here.
			this.NewpopViewFromStack();
			this.NewpopViewFromStack();
			CommMessage.sifRealReturnLoginView = false;

		}else if(CommMessage.sifReturnLoginView){//返回LoginView
			this.NewpopViewFromStack();
			// Replaces the top view with a fresh LoginView and shows it.
			this.pushViewToStack(new LoginView(this.mActivity, this));

		}else{
			synchronized (LoginViewDialog.this) {
				//过程控制逻辑
				if(this.vStack.peek().viewId != null) {
					this.vStack.clear();
					this.popViewFromStack();
				}else{
					this.popViewFromStack();
				}
				//过程返回逻辑
				if(this.vStack.size() > 0) {
					BaseView v = this.vStack.peek();
					this.updateContent(v);
				}else {
					if(this.rotate_anim_img != null)this.rotate_anim_img.clearAnimation();
					this.notifyLoginQuit();
				}
			}
		}

	}


	@Override
	public void NewpopViewFromStack() {
		this.popViewFromStack();
	}

	@Override
	public void finishDialogOrActivity() {
		// Dismissing removes the window, which runs onDetachedFromWindow and its cleanup.
		this.dismissDialog();
	}

	private void dismissDialog(){
		dismiss();
	}
	
}
