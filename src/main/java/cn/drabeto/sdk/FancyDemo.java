package cn.drabeto.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabeto.sdk.common.utils.Logger;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.SdkAsyncTask;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.QdLoginCallback;
import cn.drabeto.sdk.login.QdLoginResult;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.pay.QdPayCallback;
import cn.drabeto.sdk.pay.entity.PayCallbackInfo;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * sdk功能示例activity
 */

public class FancyDemo extends Activity implements View.OnClickListener {

    public void showlogin() {
        testLoginModuleBtn.setVisibility(View.VISIBLE);
        payLL.setVisibility(View.GONE);
    }

    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                showlogin();
            }
            return false;
        }
    });


    private Button testLoginModuleBtn, logout, paymentBtnOne,
            paymentBtnTwo, bindPhoneBtn, testOpenWebviewBtn, testQuestionBtn;
    private TextView msg;

    private LinearLayout payLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(getBaseContext(), "guild_demo"));

        String loginKey = GuildBaseInfo.getInstance().getMetaUrl(this, "DEMO_KEY");
        String gameId = GuildBaseInfo.getInstance().getMetaUrl(this, "TEST_GAME_ID");
        FancyManager.getInstance().init(this, gameId, loginKey, new QdRegisterCallback() {
            @Override
            public void callback(int i, String data) {
            }
        });
        FancyManager.getInstance().setLogoutListen(uiHandler, getBaseContext());

        msg = (TextView) findViewById(ResUtil.getId(getBaseContext(), "DemoMsg"));
        testLoginModuleBtn = (Button) findViewById(ResUtil.getId(
                getBaseContext(), "testLoginModuleBtn"));
        testLoginModuleBtn.setOnClickListener(this);
        testLoginModuleBtn.setVisibility(View.VISIBLE);
        testLoginModuleBtn.setText("登录");

        testOpenWebviewBtn = (Button) findViewById(ResUtil.getId(
                getBaseContext(), "testOpenWebviewBtn"));
        testOpenWebviewBtn.setOnClickListener(this);
        testOpenWebviewBtn.setVisibility(View.VISIBLE);

        testQuestionBtn = (Button) findViewById(ResUtil.getId(
                getBaseContext(), "TestQuestionModule"));
        testQuestionBtn.setOnClickListener(this);
        testQuestionBtn.setVisibility(View.VISIBLE);

        payLL = (LinearLayout) findViewById(ResUtil.getId(getBaseContext(),
                "guild_demo_pay"));
        payLL.setVisibility(View.GONE);
        paymentBtnOne = (Button) findViewById(ResUtil.getId(getBaseContext(),
                "paymentBtnOne"));
        paymentBtnOne.setOnClickListener(this);

        paymentBtnTwo = (Button) findViewById(ResUtil.getId(getBaseContext(),
                "paymentBtnTwo"));
        paymentBtnTwo.setOnClickListener(this);
        paymentBtnTwo.setVisibility(View.GONE);

        logout = (Button) findViewById(ResUtil.getId(getBaseContext(),
                "user_logout"));
        logout.setOnClickListener(this);

        bindPhoneBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
                "bindMBtn"));
        bindPhoneBtn.setOnClickListener(this);

        this.findViewById(ResUtil.getId(getBaseContext(),
                "upload_create")).setOnClickListener(this);
        this.findViewById(ResUtil.getId(getBaseContext(),
                "upload_entergame")).setOnClickListener(this);
        this.findViewById(ResUtil.getId(getBaseContext(),
                "upload_levelup")).setOnClickListener(this);
        this.findViewById(ResUtil.getId(getBaseContext(),
                "guild_fcmStats_btn")).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage("确定退出？")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                FancyDemo.this.finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == ResUtil.getId(getBaseContext(),
                "testLoginModuleBtn")) {
            FancyManager.getInstance().login(
                    FancyDemo.this,
                    new QdLoginCallback() {

                        @Override
                        public void callback(int type,
                                             String message, QdLoginResult result) {
                            if (type == QdLoginCallback.SUCCEEDED) {
                                testLoginModuleBtn.setVisibility(View.GONE);
                                msg.setVisibility(View.GONE);
                                payLL.setVisibility(View.VISIBLE);

                                Bundle b = new Bundle();
                                b.putString(FancyManager.SERVER_ID, "2");
                                b.putString(FancyManager.SERVER_NAME, "123");
                                b.putString(FancyManager.ROLE_ID, "12321");
                                b.putString(FancyManager.ROLE_NAME, "sad&day\\me '< > # @ ");
                                b.putString(FancyManager.ROLE_LEVEL, "1");

                                FancyManager.getInstance().rolestatis(FancyDemo.this, b, RoleStatis.AC_CREATE_ROLE);
                                Log.d("qdsdkdemo", result.userId);
                            } else if (type == QdLoginCallback.USER_QUIT) {
                                Logger.e("guild_sdk_login_user_quit", message);
                                showToastMsg("Demo: 退出登录模块");
                            }

                        }

                    });
        } else if (viewID == ResUtil.getId(getBaseContext(),
                "paymentBtnOne")) {

            if (viewID == ResUtil.getId(getBaseContext(),
                    "paymentBtnOne")) {
                String payType = "0";
                int payCost = 1;

                FancyManager.getInstance().pay(getBaseContext(), payType, payCost,
                        "元宝", "MF7B715341883226948", "透传ext字段",
                        new QdPayCallback() {

                            @Override
                            public void onPayFinish(PayCallbackInfo res) {
                                Toast.makeText(FancyDemo.this,
                                        res.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });

            }
        } else if (viewID == ResUtil.getId(getBaseContext(),
                "paymentBtnTwo")) {
            // the second payment button has no action
        } else if (viewID == ResUtil.getId(getBaseContext(), "user_logout")) {
            // do logout here
            Log.e("logout", "logout logout");
            FancyManager.getInstance().logout(getBaseContext());
        } else if (viewID == ResUtil.getId(FancyDemo.this,
                "guild_fcmStats_btn")) {
            String status = FancyManager.getInstance().getCmCertStatus();
            Toast.makeText(FancyDemo.this, status, Toast.LENGTH_SHORT)
                    .show();
        } else if (viewID == ResUtil.getId(FancyDemo.this,
                "bindMBtn")) {
            SdkAsyncTask<String> reportAsyncTask = new SdkAsyncTask<String>() {
                @Override
                public Activity getOwnerActivity() {
                    return FancyDemo.this;
                }

                @Override
                protected String doInBackground() {
                    return HttpReq.doUploadLogRequest("测试错误日志上报");
                }

                @Override
                protected void onPostExecute(String result) {
                    Log.e("reportAsyncTask", "reportAsyncTask" + result);
                }

                @Override
                protected void onCancelled() {

                }
            };
            reportAsyncTask.execute();
        } else if (viewID == ResUtil.getId(FancyDemo.this,
                "TestQuestionModule")) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";  // 填小程序原始id
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        } else if (viewID == ResUtil.getId(FancyDemo.this,
                "testOpenWebviewBtn")) {

            Log.e("webservice", "webservice");

        } else if (viewID == ResUtil.getId(FancyDemo.this,
                "upload_create")) {
            Bundle b = new Bundle();
            b.putString(FancyManager.SERVER_ID, "2");
            b.putString(FancyManager.SERVER_NAME, "123");
            b.putString(FancyManager.ROLE_ID, "12321");
            b.putString(FancyManager.ROLE_NAME, "sexy&day\\me '< > # @ ");
            b.putString(FancyManager.ROLE_LEVEL, "1");

            FancyManager.getInstance().rolestatis(FancyDemo.this, b, RoleStatis.AC_CREATE_ROLE);
        } else if (viewID == ResUtil.getId(FancyDemo.this,
                "upload_entergame")) {
            Bundle b = new Bundle();
            b.putString(FancyManager.SERVER_ID, "2");
            b.putString(FancyManager.SERVER_NAME, "123");
            b.putString(FancyManager.ROLE_ID, "12321");
            b.putString(FancyManager.ROLE_NAME, "sexy&day\\me '< > # @ ");
            b.putString(FancyManager.ROLE_LEVEL, "1");

            FancyManager.getInstance().rolestatis(FancyDemo.this, b, RoleStatis.AC_ENTER_GAME);
        } else if (viewID == ResUtil.getId(FancyDemo.this,
                "upload_levelup")) {
            Bundle b = new Bundle();
            b.putString(FancyManager.SERVER_ID, "2");
            b.putString(FancyManager.SERVER_NAME, "123");
            b.putString(FancyManager.ROLE_ID, "12321");
            b.putString(FancyManager.ROLE_NAME, "sexy&day\\me '< > # @ ");
            b.putString(FancyManager.ROLE_LEVEL, "2");

            FancyManager.getInstance().rolestatis(FancyDemo.this, b, RoleStatis.AC_ROLE_LEVEL_UP);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("qdsdkdemoresume", "qdsdkdemoresume");
        FancyManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FancyManager.getInstance().onPause(this);
        Log.e("qdsdkdemo_pause", "qdsdkdemo_pause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("qdsdkdemo_restart", "qdsdkdemo_restart");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("qdsdkdemo_destroy", "qdsdkdemo_destroy");
        FancyManager.getInstance().Ondestroy();
    }

    public void showToastMsg(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(FancyDemo.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
