/*
 * Runs the SDK login screen as a stack of BaseView screens, with the view on top of the stack
 * shown inside a ScrollView. start() keeps the caller's QdLoginCallback in the static
 * CommMessage.sLoginCallback, and every result is reported through that field: a success, or a
 * user quit with a null result. onCreate picks a layout and pushes the first LoginView. The child
 * views then drive navigation and the title bar through the IActivityManager methods. Back
 * navigation depends on static flags in CommMessage, so those flags must be set before the back
 * key is handled.
 */
package cn.drabeto.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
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

public class LoginViewActivity extends Activity implements View.OnClickListener, IActivityManager {
    private static final String TAG = LoginViewActivity.class.getSimpleName();
    private Activity mActivity;
    /**
     * Navigation history of screens; the top entry is what updateContent last displayed after a
     * push or a back step, but popViewFromStack alone does not redraw.
     */
    private Stack<BaseView> vStack = new Stack<BaseView>();
    private LayoutInflater inflater;
    private ScrollView content;
    private LinearLayout titleSteps;//步骤
    private TextView titleDes;
    private LinearLayout titleBar;

    private Button startConfirmBtn;
    private TextView startDisplayTv;
    /**
     * Set only once init() runs while a network is connected; onStop cancels it if present.
     */
    private SdkAsyncTask<String> initAsyncTask;

    /**
     * One shared params object, reused for every content swap so each screen fills the ScrollView.
     */
    private FrameLayout.LayoutParams ScrollViewLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * The dialog currently tracked by showWaitingDialog, or null once cancelWaitingDialog has run.
     */
    private Dialog waitingDialog = null;
    /**
     * Looked up only in the start-view branch of onCreate; in the changing-account branch it stays
     * null, which is why onBackPressed checks it.
     */
    private ImageView rotate_anim_img = null;
    private RotateAnimation rotate_anim = null;

    /**
     * The callback goes into a static field rather than into the intent, and the activity reads it
     * from there when reporting a result.
     */
    public static void start(Context context, QdLoginCallback sLoginCallback) {
        Intent intent = new Intent(context, LoginViewActivity.class);
        context.startActivity(intent);
        CommMessage.sLoginCallback = sLoginCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mActivity = this;
        // Portrait is locked only when the stored value equals this exact literal; a null or any
        // other value leaves the orientation unchanged.
        if ("key_vertical_orientation".equals(SpMmkvUtils.getValue(this, SpMmkvUtils.KEY_VERTICAL_ORIENTATION))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.w(TAG, TAG + "setRequestedOrientation PORTRAIT");
        }
        inflater = LayoutInflater.from(this);
        // When the account is being changed, the start-view setup is skipped and the login layout
        // is shown directly, so startConfirmBtn, startDisplayTv and rotate_anim_img stay null on
        // this path.
        if(CommMessage.isChangingAccount){

            setContentView(ResUtil.getLayoutId(mActivity, "guild_login_activity"));
            initView();
            pushViewToStack(new LoginView(mActivity, this));
        }else{
            // The start view's fields are bound here, but setContentView below replaces that
            // layout with the login layout. The fields keep references to the start layout's
            // views, and init() later works on those.
            Session.clear(mActivity);

            // 初始化进入的界面
            setContentView(ResUtil.getLayoutId(mActivity, "guild_start_view"));

            // 初始化
            startDisplayTv = (TextView) findViewById(ResUtil.getId(mActivity, "guild_start_display_tv"));
            TextView hotlineTv = (TextView) findViewById(ResUtil.getId(mActivity, "guild_start_hotline_tv"));
            TextView qqTv = (TextView) findViewById(ResUtil.getId(mActivity, "guild_start_qq_tv"));
            startConfirmBtn = (Button) findViewById(ResUtil.getId(mActivity, "guild_start_confirm_btn"));
            startConfirmBtn.setOnClickListener(this);
            rotate_anim_img = (ImageView) findViewById(ResUtil.getId(mActivity, "guild_start_img_rotate"));
            // 初始化登录标记
            GuildBaseInfo.isGuildLogin = false;

            // 清空平台信息
            hotlineTv.setText("");
            qqTv.setText("");

            // initView must follow this call, because its lookups find views in
            // guild_login_activity.
            setContentView(ResUtil.getLayoutId(mActivity, "guild_login_activity"));
            initView();
            pushViewToStack(new LoginView(mActivity, this));
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name at run time, so plain comparisons are used in place of
        // a switch on constants.
        if (v.getId() == ResUtil.getId(mActivity, "guild_back")) {
            onBackPressed();
        } else if (v.getId() == ResUtil.getId(mActivity, "guild_start_confirm_btn")) {
            init();
        }
    }

    /**
     * Built lazily once and then reused. It turns about the image's own centre, one full turn
     * every 1500 ms at constant speed, and repeats until clearAnimation is called.
     */
    private RotateAnimation getRotateAnim() {
        if (rotate_anim == null) {
            rotate_anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate_anim.setDuration(1500);
            rotate_anim.setRepeatMode(Animation.RESTART);
            rotate_anim.setRepeatCount(Animation.INFINITE);
            rotate_anim.setInterpolator(new LinearInterpolator());
        }
        return rotate_anim;
    }

    /**
     * USER_QUIT is reported with a null result, and the activity finishes even when no callback is
     * registered.
     */
    private void notifyLoginQuit() {
        if (CommMessage.sLoginCallback != null) {
            CommMessage.sLoginCallback.callback(QdLoginCallback.USER_QUIT, QdLoginCallback.USER_QUIT_DES, null);
        } else {
            Logger.print_red("logincallback is null");
        }
        finish();
        Logger.print_red("LoginActivity Finished");
    }

    @Override
    public void notifyLoginSuccess(QdLoginResult result) {
        // The login flag is set before the callback check, so it becomes true even when no one is
        // told. The activity itself is not finished here.
        GuildBaseInfo.isGuildLogin = true;
        if (CommMessage.sLoginCallback != null) {
            CommMessage.sLoginCallback.callback(QdLoginCallback.SUCCEEDED, QdLoginCallback.SUCCEEDED_DES, result);
            // 已经登录过
            CommMessage.havedlogin = true;

            ShowToastMsg toastMsg = new ShowToastMsg();
            toastMsg.show(this,  result.userName + ", 登录成功 ~ ");
            String key = SpMmkvUtils.getValue(this, "key_float_display");
            // The floating view appears only when the stored flag is exactly "1"; null or any
            // other value skips it.
            if (key != null) {
                if (key.equals("1")) {
                    FancyManager.getInstance().showFloat(mActivity);
                }
            }

        } else {
            Log.e("notify Login", "login callback is null");

        }
    }
    /**
     * Static copy of notifyLoginSuccess for callers without this activity instance; the toast and
     * floating view use the given context.
     */
    public static void staticnotifyLoginSuccess(QdLoginResult result, Context mContext) {
        GuildBaseInfo.isGuildLogin = true;
        if (CommMessage.sLoginCallback != null) {
            CommMessage.sLoginCallback.callback(QdLoginCallback.SUCCEEDED, QdLoginCallback.SUCCEEDED_DES, result);
            // 已经登录过
            CommMessage.havedlogin = true;

            ShowToastMsg toastMsg = new ShowToastMsg();
            toastMsg.show(mContext,  result.userName + ", 登录成功 ~ ");
            String key = SpMmkvUtils.getValue(mContext, "key_float_display");
            if (key != null) {
                if (key.equals("1")) {
                    FancyManager.getInstance().showFloat(mContext);
                }
            }

        } else {
            Log.e("notify Login", "login callback is null");

        }
    }
    /**
     * Hides the prompt and button and starts the spinner; each branch below stops the spinner
     * again and brings the button back for a retry.
     */
    private void init() {
        startConfirmBtn.setVisibility(View.GONE);
        startDisplayTv.setVisibility(View.GONE);
        rotate_anim_img.setVisibility(View.VISIBLE);
        rotate_anim_img.startAnimation(getRotateAnim());

        // Offline: the spinner stops at once and the local-network error text is shown, and no
        // task is created.
        if (!NetworkImpl.isNetworkConnected(mActivity)) {
            rotate_anim_img.clearAnimation();
            rotate_anim_img.setVisibility(View.GONE);
            startDisplayTv.setText(ResourceUtil.getStringFromRes(mActivity, ResUtil.getStringId(mActivity, "guild_sdk_init_local_network_error")));
            startDisplayTv.setVisibility(View.VISIBLE);
            startConfirmBtn.setVisibility(View.VISIBLE);
        } else {
            // Only a result equal to "ok" switches to the login layout, and a null result shows
            // the server error text. Any other string, for example the "" returned below, just
            // stops the spinner and shows the button and text again.
            initAsyncTask = new SdkAsyncTask<String>() {
                @Override
                protected String doInBackground() {
                    return "";
                }

                @Override
                protected void onPostExecute(String data) {
                    rotate_anim_img.clearAnimation();
                    rotate_anim_img.setVisibility(View.GONE);
                    if (data != null) {
                        if (data.equals("ok")) {
                            setContentView(ResUtil.getLayoutId(mActivity, "guild_login_activity"));
                            initView();
                            pushViewToStack(new LoginView(mActivity, LoginViewActivity.this));
                        }
                    } else {
                        startDisplayTv.setText(ResourceUtil.getStringFromRes(mActivity, ResUtil.getStringId(mActivity, "guild_sdk_init_network_server_error")));
                    }
                    startConfirmBtn.setVisibility(View.VISIBLE);
                    startDisplayTv.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onCancelled() {

                }

                @Override
                public Activity getOwnerActivity() {
                    return mActivity;
                }
            };
            // The "initialising" text is set before execute(), so it is visible while the task
            // runs.
            startDisplayTv.setText(ResourceUtil.getStringFromRes(mActivity, ResUtil.getStringId(mActivity, "guild_sdk_init")));
            initAsyncTask.execute();
        }
    }

    /**
     * Binds the title bar and content area of guild_login_activity and routes the back icon to
     * onClick.
     */
    private void initView() {

        titleBar = (LinearLayout) findViewById(ResUtil.getId(mActivity, "guild_title_bar"));
        ImageView back = (ImageView) findViewById(ResUtil.getId(mActivity, "guild_back"));
        back.setOnClickListener(this);
        titleDes = (TextView) findViewById(ResUtil.getId(mActivity, "guild_title_desc"));
        titleSteps = (LinearLayout) findViewById(ResUtil.getId(mActivity, "guild_title_steps"));
        content = (ScrollView) findViewById(ResUtil.getId(mActivity, "guild_login_content"));
    }

    @Override
    public void showTitleBar(boolean show) {
        if (show) {
            if (titleBar != null) {
                titleBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (titleBar != null) {
                titleBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setTitleDesc(int visibility, String str) {
        // A null str changes only the visibility and keeps the current text.
        titleDes.setVisibility(visibility);
        if (str != null) {
            titleDes.setText(str);
        }
    }

    @Override
    public void showTitleSteps(int index, int stepNum) {
        // The index argument is applied directly as a View visibility constant such as
        // View.VISIBLE or View.GONE.
        titleSteps.setVisibility(index);
    }

    /**
     * Does nothing; this activity shows no logo bar or menu items.
     */
    @Override
    public void showLogoBar(int visibility) {

    }

    @Override
    public void showMenuItems(int visibility, int flag) {

    }

    private void updateContent(final View view) {
        // Posted to the UI thread, so views can be swapped from a background callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                content.setVisibility(View.VISIBLE);
                // A ScrollView holds one direct child, so the old screen must be removed before
                // the new one is added.
                content.removeAllViews();
                content.addView(view, ScrollViewLayoutParams);

            }
        });

    }
    @Override
    public void onBackPressed() {
        // When the login view itself is showing, back leaves the flow and reports a quit.
        if (CommMessage.sifLoginViewNow) {
            notifyLoginQuit();
        } else {
            // Drops two entries and clears this one-shot flag, without redrawing the content.
            if (CommMessage.sifRealReturnLoginView) {
                popViewFromStack();
                popViewFromStack();
                CommMessage.sifRealReturnLoginView = false;

            } else {
                // Replaces the top entry with a fresh LoginView; the push also redraws the
                // content.
                if (CommMessage.sifReturnLoginView) {
                    popViewFromStack();
                    pushViewToStack(new LoginView(mActivity, this));
                } else {
                    synchronized (this) {
                        // peek() throws EmptyStackException on an empty stack, so a screen must be
                        // on the stack here. Example: for [LoginView, X] with X.viewId null, X is
                        // popped and LoginView is shown. If X.viewId is non-null, the whole stack
                        // is cleared and the flow quits.
                        if (vStack.peek().viewId != null) {
                            vStack.clear();
                        }

                        popViewFromStack();
                        // An empty stack means there is nothing to go back to, so the spinner is
                        // stopped and a quit is reported.
                        if (vStack.size() > 0) {
                            updateContent(vStack.peek());
                        } else {
                            if (rotate_anim_img != null) {
                                rotate_anim_img.clearAnimation();
                            }
                            notifyLoginQuit();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showWaitingDialog() {
        // Any earlier dialog is dismissed first, so only one waiting dialog is tracked at a time.
        cancelWaitingDialog();
        View view = inflater.inflate(ResUtil.getLayoutId(mActivity, "guild_waiting_dialog"), null);
        LinearLayout layout = (LinearLayout) view.findViewById(ResUtil.getId(mActivity, "guild_waiting_dialog_layout"));
        ImageView waitingImg = (ImageView) view.findViewById(ResUtil.getId(mActivity, "guild_waiting_img"));
        Animation waiting_anim = AnimationUtils.loadAnimation(mActivity, ResUtil.getAnimId(mActivity, "guild_waiting_anim"));
        waitingImg.startAnimation(waiting_anim);
        waitingDialog = new Dialog(mActivity, ResUtil.getStyleId(mActivity, "guild_waiting_dialog"));
        // Touching outside does not close the dialog, but the back key still cancels it.
        // Cancelling stops the sync task of the screen on top of the stack with the argument true.
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        waitingDialog.setCancelable(true);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Guards against an empty stack, because peek() would throw.
                if (vStack.size() > 0) {
                    vStack.peek().stopSyncTask(true);
                }
            }
        });
        waitingDialog.show();


    }

    @Override
    public void cancelWaitingDialog() {
        try {
            // dismiss() is called only when the dialog is showing; the reference is then cleared
            // either way.
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            waitingDialog = null;
        } catch (IllegalArgumentException e) {
            waitingDialog = null;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToastMsg(final String msg) {
        // Marshalled to the UI thread, so screens can report messages from worker callbacks.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void pushViewToStack(BaseView baseview) {
        vStack.push(baseview);
        this.updateContent(baseview);
    }

    @Override
    public void popViewFromStack() {
        // Popping an empty stack does nothing, and the remaining top is not redrawn; callers that
        // need a redraw call updateContent or push.
        if (vStack.size() > 0) {
            vStack.pop();
            Log.e("popViewFromStack", "popViewFromStack");
        }
    }

    @Override
    public void finishDialogOrActivity() {
        finish();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the startup task whenever the activity leaves the screen, so its onPostExecute is
        // not expected to touch the views afterwards.
        if (initAsyncTask != null) {
            initAsyncTask.cancel(true);
        }
    }
    // 多余方法
    @Override
    public void setMessBind(boolean messBind) {

    }

    @Override
    public void setTitleStep1Content(String content1) {

    }

    @Override
    public void setTitleStep2Content(String content2) {

    }

    @Override
    public void popViewFromStackWithUpdatedContent() {

    }

    @Override
    public void NewpopViewFromStack() {
        popViewFromStack();
    }
}
