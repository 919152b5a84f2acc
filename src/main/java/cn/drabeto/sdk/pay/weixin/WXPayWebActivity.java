package cn.drabeto.sdk.pay.weixin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import cn.drabeto.sdk.FileUtils;
import cn.drabeto.sdk.baseview.DialogView;
import cn.drabeto.sdk.common.utils.ResUtil;

import java.io.File;

public class WXPayWebActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    private String url;
    /**
     * Extra key shared by start, which writes the URL, and onCreate, which reads it.
     */
    private static final String URL = "url";
    private Button backIv;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(this, "guild_newweb_pay_activity"));
        backIv = (Button) findViewById(ResUtil.getId(this, "guild_newpay_back"));
        backIv.setOnClickListener(this);

        webView = (WebView) findViewById(ResUtil.getId(this, "guild_new_pay_wv"));

        url = getIntent().getStringExtra(URL);

        initView();
        // Cancelling the waiting dialog closes the whole activity, not just the dialog.
        dialog = DialogView.showWaitingDialog(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    public void initView() {
        // 设置网页参数
        WebSettings webSettings = webView.getSettings();
        // Turns off HTTP cache, app cache, Web SQL database and DOM storage, so each visit loads
        // the page fresh and keeps no page data. JavaScript stays on for the page and the bridge.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDatabaseEnabled(false);
        webSettings.setDomStorageEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 加载网页
        webView.loadUrl(url);
        // Exposes the bridge to page script under the name JSInterface, so both
        // JSInterface.finish() and JSInterface.finishActivity() close this activity.
        webView.addJavascriptInterface(new JSInterface(),"JSInterface");

        // 设置监听
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("shouldOverrideUrlLoad==", url);
                if (url.startsWith("weixin://")) { // 如果是weixin://wap/pay?xxxxx
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(WXPayWebActivity.this, "您的手机没有安装微信，请安装后进行支付", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    return true;
                } else {
                    // Other URLs get the default handling, so ordinary links load inside this
                    // WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Once a page finishes, dismisses the waiting dialog and defines a global
            // finishActivity function that calls the bridge, so page script can call
            // finishActivity() directly. It runs after every page load because each new page loses
            // the definition.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DialogView.cancelDialog(dialog);
                // html加载完成之后，添加监听
                webView.loadUrl("javascript:function finishActivity()" +
                        "{JSInterface.finishActivity();}");
            }
        });
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity at once instead of stepping back through the WebView history.
        finish();
    }

    /**
     * 供js调用的java方法必须加入此注解
     */
    public class JSInterface{
        /**
         * Both bridge methods only finish the activity, and only methods with this annotation are
         * visible to page script.
         */
        @JavascriptInterface
        public void finish(){
            WXPayWebActivity.this.finish();
        }

        @JavascriptInterface
        public void finishActivity(){
            WXPayWebActivity.this.finish();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass any Context, including one that is not an activity.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra(URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, WXPayWebActivity.class);
        context.startActivity(intent);
    }

    /**
     * Each openFileChooser overload first answers any still-pending upload callback with null, so
     * an earlier request is not left waiting. It then stores the new callback and opens the system
     * chooser for openable content under FILECHOOSER_RESULTCODE.
     */
    class MyWebChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.i(UPFILE, "in openFile Uri Callback");
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            WXPayWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            Log.i(UPFILE, "in openFile Uri Callback has accept Type" + acceptType);
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            WXPayWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.i(UPFILE, "in openFile Uri Callback has accept Type" + acceptType + "has capture" + capture);
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            WXPayWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }
    }

    private static final String UPFILE = "UPFILE";
    /**
     * Holds at most one pending upload callback, and it is cleared after every answer so it is
     * answered only once.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled chooser or a missing intent yields null, which is still passed to the
            // callback so the page's file input is answered.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (result == null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
                return;
            }
            Log.i(UPFILE, "onActivityResult" + result.toString());
            String path=FileUtils.getPath(this,result);
            if(TextUtils.isEmpty(path)){
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
                return;
            }
            Uri fixResult = Uri.fromFile(new File(path));
            Log.i(UPFILE, "onActivityResult after parser uri:" + fixResult.toString());
            mUploadMessage.onReceiveValue(fixResult);
            mUploadMessage = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The on-screen back button behaves like the system back key.
        if (v.getId() == ResUtil.getId(this, "guild_newpay_back")) {
            onBackPressed();
        }
    }

}
