/*
 * Displays a generated account's username and password and offers two actions: save a screenshot
 * of the layout, or go straight into play. Both actions lead to enterPlay, which chooses the next
 * step from CheckLoginStateUtil.getState applied to GlobalConfig.sBind and GlobalConfig.sRegCard.
 * In every branch the account is recorded in GuildBaseInfo, the real type is set to "register" and
 * a registration is reported through FancyManager. After that, state 0 reports login success and
 * closes, states 1 and 2 push RealViewMust, and any other state pushes BindPhoneMustView.
 */
package cn.drabeto.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabeto.sdk.FancyManager;
import cn.drabeto.sdk.baseview.BaseView;
import cn.drabeto.sdk.baseview.IActivityManager;
import cn.drabeto.sdk.common.utils.LoginSwitchManage;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.config.GlobalConfig;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.QdLoginResult;
import cn.drabeto.sdk.login.utils.DBHelper;
import cn.drabeto.sdk.utils.CheckLoginStateUtil;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.ShotScreenUtil;

import java.io.File;

public class TryPlayView extends BaseView {


    private IActivityManager activityMgr;

    private Activity ownerActivity;
    private EditText et_username;
    private EditText et_password;
    private TextView tv_screen;
    private TextView tv_quick_play;
    private Context mContext;
    private RelativeLayout rl;
    /**
     * Time of the last click in milliseconds, used to debounce onClick.
     */
    private long lastTime = 0;
    private DBHelper dbHelper;

    private String user;
    private String pass;
    private String ticket;
    private String time;
    private String user_id;

    public TryPlayView(Activity owner,
                       IActivityManager activityMgr,String user,String pass,String ticket,String time,String user_id) {

        super(owner.getBaseContext(), ResUtil.getLayoutId(owner.getBaseContext(), "fancy_try_play"));
        this.mContext = owner.getBaseContext();
        this.activityMgr = activityMgr;
        this.ownerActivity = owner;
        dbHelper= DBHelper.getInstance(mContext);
        // Called before the fields are assigned. It therefore takes user and pass as arguments
        // instead of reading the fields.
        initView(user,pass);
        this.user = user;
        this.pass = pass;
        this.ticket = ticket;
        this.time = time;
        this.user_id  = user_id;
    }

    private void initView(String user,String pass) {

        rl =findViewById(ResUtil.getId(mContext,"rl"));
        et_username = findViewById( ResUtil.getId(mContext, "et_username"));
        et_username.setText(user);
        et_password = findViewById( ResUtil.getId(mContext, "et_password"));
        et_password.setText(pass);
        tv_screen = findViewById(ResUtil.getId(mContext,"tv_screen"));
        tv_screen.setOnClickListener(this);
        tv_quick_play = findViewById(ResUtil.getId(mContext,"tv_quick_play"));
        tv_quick_play.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        long thisTime = System.currentTimeMillis();
        // A click within 1500 ms of the previous one is ignored, yet it still moves lastTime
        // forward. For example, taps at 0, 1000 and 2000 ms: the first is handled, the second is
        // ignored, and the third is also ignored because 2000 - 1000 < 1500.
        if (thisTime - lastTime < 1500) {
            lastTime = thisTime;
            return;
        }
        lastTime = thisTime;
        int vid = v.getId();
        if (vid == ResUtil.getId(mContext, "tv_screen")) {
            takePhoto();
        } else if(vid == ResUtil.getId(mContext, "tv_quick_play")) {
            enterPlay();
        }
    }

    //截屏
    private void takePhoto() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        // The image always goes to test.png in the external storage root, replacing any earlier
        // shot.
        File takeFile = new File(sdcardDir,"test.png");
        ShotScreenUtil.viewShot(rl,takeFile.getAbsolutePath(), new ShotScreenUtil.ShotCallback() {
            @Override
            public void onShotComplete(Bitmap bitmap,String path) {
                Toast.makeText(mContext,"您的图片已保存",Toast.LENGTH_LONG).show();
                // Play starts only after the shot callback, so navigation waits for the capture to
                // finish.
                enterPlay();
            }
        });
    }

    private void enterPlay() {
        int state = CheckLoginStateUtil.getState(GlobalConfig.sBind, GlobalConfig.sRegCard);
        // Cases 1 and 2 share one branch. Any value other than 0, 1 or 2 falls to default.
        switch (state) {
            case 0:
                jumpCheck();
                break;
            case 1:
            case 2:
                // The login result is built from the constructor values plus the fixed strings "0"
                // and "1".
                QdLoginResult result = new QdLoginResult(user_id, user, ticket, time, "0", "1");
                GuildBaseInfo.getInstance().SetLoginAuMess(user,pass, "" + LoginSwitchManage.getInstance().result_authenticate);
                GuildBaseInfo.getInstance().setAccountInfo(user,pass,user_id);
                CommMessage.setRealType("register");
                FancyManager.getInstance().CallRegister(0,"mobile");
                activityMgr.pushViewToStack(new RealViewMust(ownerActivity,activityMgr,result));
                break;
            default:
                result = new QdLoginResult(user_id, user, ticket, time, "0", "1");
                GuildBaseInfo.getInstance().SetLoginAuMess(user,pass, "" + LoginSwitchManage.getInstance().result_authenticate);
                GuildBaseInfo.getInstance().setAccountInfo(user,pass,user_id);
                CommMessage.setRealType("register");
                FancyManager.getInstance().CallRegister(0,"mobile");
                // The third argument is false only when sBind equals 1, otherwise true.
                activityMgr.pushViewToStack(new BindPhoneMustView(ownerActivity, activityMgr, GlobalConfig.sBind == 1 ? false : true, result,pass,user_id));
                break;
        }
    }

    /**
     * For state 0 the same account setup runs, then login success is reported and the dialog or
     * activity is closed instead of pushing another view.
     */
    private void jumpCheck() {
        QdLoginResult result = new QdLoginResult(user_id, user, ticket, time, "0", "1");
        GuildBaseInfo.getInstance().SetLoginAuMess(user,pass, "" + LoginSwitchManage.getInstance().result_authenticate);
        GuildBaseInfo.getInstance().setAccountInfo(user,pass,user_id);
        CommMessage.setRealType("register");
        FancyManager.getInstance().CallRegister(0,"mobile");
        activityMgr.notifyLoginSuccess( result);
        activityMgr.finishDialogOrActivity();
    }
}
