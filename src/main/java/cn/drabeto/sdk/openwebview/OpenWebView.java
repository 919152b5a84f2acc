/*
 * Hosts a full-screen WebView that a caller opens through the static start method. start stores
 * the caller's context, turns a parameter map into a query string and passes the URL and query as
 * intent extras. onCreate binds the layout and buttons, then initView configures the WebView,
 * loads the combined URL, and installs clients for page events, file choosing and downloads. A
 * shared canDestroy flag decides whether the back key and menu buttons act: it is cleared on every
 * page start and set when a page finishes, or five seconds after the first page start. File picks
 * go out through startActivityForResult and come back through onActivityResult to the stored
 * upload callback.
 */
package cn.drabeto.sdk.openwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.drabeto.sdk.FileUtils;
import cn.drabeto.sdk.common.utils.Logger;
import cn.drabeto.sdk.common.utils.NetworkImpl;
import cn.drabeto.sdk.common.utils.ResUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class OpenWebView extends Activity implements View.OnClickListener {
    WebView webView; //浏览器
    private Button closeBtn, rushBtn, backwardBtn, forwardBtn; //浏览器菜单
    private ImageView defaultshow;
    String url;  // 打开的Url
    String requestSource = "";
    private Handler uhandle;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * False while a page is loading. onClick acts only when it is true, and onBackPressed also
     * closes when NetworkImpl reports no connection.
     */
    private boolean canDestroy = false; //可销毁
    ClipboardManager clisign;

    /**
     * Intent extra keys: start writes them and onCreate reads them.
     */
    private static String URL = "url";
    private static String RequestString = "source";
    /**
     * Assigned only in start and read in onCreate and the download listener, so the activity has
     * to be launched through start before it is created.
     */
    private static Context staticCon;
    public static Context gameContext;
    /**
     * Request code that ties the chooser launched in openFileChooser to the check in
     * onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Makes the five-second unlock timer in onPageStarted start only for the first page.
     */
    private boolean firenter = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(this, "com_web_layview"));  //设置布局
        // Uses staticCon, which start sets before launching the intent.
        overridePendingTransition(ResUtil.getAnimId(staticCon,"float_pushin"),0);
        defaultshow = (ImageView) findViewById(ResUtil.getId(this,"web_default_show"));
        closeBtn = (Button) findViewById(ResUtil.getId(this,"close_web_btn"));
        rushBtn = (Button) findViewById(ResUtil.getId(this,"rush_web_btn"));
        backwardBtn = (Button) findViewById(ResUtil.getId(this,"backward_web_btn"));
        forwardBtn = (Button) findViewById(ResUtil.getId(this,"forward_web_btn"));
        closeBtn.setOnClickListener(this);
        rushBtn.setOnClickListener(this);
        backwardBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        webView = (WebView) findViewById(ResUtil.getId(this,"web_show_view"));
        Intent intent = getIntent();
        url = intent.getStringExtra(URL);  //获取URl
        requestSource = intent.getStringExtra(RequestString);
        initView(); //初始化
        // Created on the main thread. The timer thread posts hidedialogR through it, and WebView
        // page callbacks cannot run before onCreate returns, so this is assigned before
        // onPageStarted uses it.
        uhandle = new Handler();
        clisign = (ClipboardManager) staticCon.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Fetches an image with a 5-second connect timeout and decodes the body into a Bitmap. Being
     * blocking network I/O, Android rejects it on the main thread, so it must be called from a
     * worker thread.
     */
    public Bitmap getBitmap(String address) throws IOException {
        URL listUrl = new URL(address);
        HttpURLConnection conn = (HttpURLConnection) listUrl.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        // Any status other than 200 disconnects and returns null. decodeStream can also return
        // null when the body is not a decodable image.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inputstream = conn.getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(inputstream);
            inputstream.close();
            conn.disconnect();
            return bmp;
        }
        conn.disconnect();
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //关闭缓存
        webView.getSettings().setAppCacheEnabled(false);  //关闭缓存
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDownloadListener(new QCDownloadListener());
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); //设置缓冲大小，我们设定8M
        String appCachePath = this.getApplicationContext().getDir("guild_cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Replaces the LOAD_NO_CACHE mode set at the top of this method, so pages load with the
        // default cache policy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String finalurl = url;
        if(requestSource!=null&&!requestSource.equals("")) finalurl += "?"+requestSource;
        webView.loadUrl(finalurl); //加载Url
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any link containing this host is stopped and not loaded here. Returning true
                // tells the WebView the navigation was handled.
                if (url.indexOf("itunes.apple.com") != -1) { //ios
                    view.stopLoading();
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset on every page start, including redirects and in-page navigation, so the
                // controls stay locked until that page finishes.
                canDestroy = false;
                // Pages on this host skip the base call and the first-load timer.
                if (url.indexOf("itunes.apple.com") != -1) { //ios
                    return;
                }
                super.onPageStarted(view, url, favicon);
                if (firenter) {
                    firenter = false;
                    // 首次加载5秒后允许关闭
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // An interruption is only logged, and the flag is still set
                                // afterwards.
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Posting to the main thread makes canDestroy change on the UI thread
                            // instead of the timer thread.
                            uhandle.post(hidedialogR);
                        }
                    }.start();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                canDestroy = true;
                defaultshow.setVisibility(View.GONE);
                // Each javascript: URL runs in the current page and defines a global function that
                // forwards to a method on the Cfloatwindow object. This repeats after every
                // finished page because navigation discards page functions.
                webView.loadUrl("javascript:function closeFloat(){Cfloatwindow.finish();}");
                webView.loadUrl("javascript:function changeUser(){Cfloatwindow.changeuser();}");
                webView.loadUrl("javascript:function contactQQ(qqnumber){Cfloatwindow.openmqq(qqnumber);}");
                webView.loadUrl("javascript:function contactmobile(number){Cfloatwindow.contactmobile(number);}");
                webView.loadUrl("javascript:function HiddenFloatWin(){Cfloatwindow.hiddenfloatwindow();}");
                webView.loadUrl("javascript:function DownLoadFileToC(downurl,filetype){Cfloatwindow.downloadfile(downurl,filetype);}");
                webView.loadUrl("javascript:function ResetUserPaasword(username,password){Cfloatwindow.resetpassword(username,password);}");
                webView.loadUrl("javascript:function FloatBindMobile(username){Cfloatwindow.BindMobile(username);}");
                webView.loadUrl("javascript:function openBrowserWithUrl(url){Cfloatwindow.openBrowser(url);}");
                webView.loadUrl("javascript:function copyPackageNumber(number){Cfloatwindow.copyPackageNumber(number);}");
                webView.loadUrl("javascript:function spaceRedPoint(signs){Cfloatwindow.spaceRedPoint(signs);}");
                webView.loadUrl("javascript:function switchRedPoint(signs){Cfloatwindow.switchRedPoint(signs);}");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.i("UPFILE","in openFile Uri Callback");
                // Any callback still pending is answered with null before being replaced, so the
                // page is not left waiting on an earlier pick.
                if (mUploadMessage != null)  mUploadMessage.onReceiveValue(null);
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
                Log.i("UPFILE","in openFile Uri Callback has accept Type" + acceptType);
                if (mUploadMessage != null)   mUploadMessage.onReceiveValue(null);
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {
                Log.i("UPFILE","in openFile Uri Callback has accept Type" + acceptType +"has capture" +capture);
                if (mUploadMessage != null) mUploadMessage.onReceiveValue(null);
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
                startActivityForResult( Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        });
    }

    private class QCDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Hands the file to the system DownloadManager. The download keeps running in that
            // service after this activity closes, and enqueue's returned id is not kept.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // 允许移动网络和wifi
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
            // 下载中和下载完成后都在通知栏显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            String downloadFileName = url.substring(url.lastIndexOf("/") + 1);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName);
            request.setVisibleInDownloadsUi(true); // 是否显示下载的UI
            request.setTitle("游戏下载中");
            DownloadManager downloadManager = (DownloadManager) staticCon.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
            if (url.endsWith(".apk")) {
            }
            Toast.makeText(staticCon, "已加入下载，请注意查看", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() { // 网络已连接且页面未加载完成时禁止返回
        // Back does nothing while online with the page not yet ready. With no connection it always
        // closes, so a page stuck offline can still be left.
        if (NetworkImpl.isNetworkConnected(staticCon) && !canDestroy) {
        } else {
            webView.destroy();
            finish();
        }
    }

    public static void start(Context context, String url, Map<String, String> param) {  //直接打开活动  需要传入需要打开的 URL
        // The map becomes the query string before launch, and staticCon is stored for onCreate and
        // the download listener.
        String finalrequest = getMaptoUrlR(param);
        Intent intent = new Intent();
        staticCon = context;
        intent.putExtra(URL, url);
        intent.putExtra(RequestString, finalrequest);
        // Required when context is not an Activity, since starting an activity from another
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, OpenWebView.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Joins entries as key=value pairs separated by '&' in map iteration order. For example, {a=1,
     * b=2} gives "a=1&b=2". A null map or an empty map gives "".
     */
    private static String getMaptoUrlR(Map<String, String> param) {
        if (param == null) return "";
        String tmpstring = "";
        try {
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> element : param.entrySet()) {
                // Entries with a null key or value are logged and left out of the string.
                if (element.getValue() == null || element.getKey() == null)
                    Logger.e("tag", "elenment is null");
                else {
                    sb.append(element.getKey().toString()).append("=").append(element.getValue().toString()).append("&");
                }
            }
            // Drops the trailing '&' after the last pair. With no usable entries the buffer is
            // empty and nothing is removed.
            if (sb.length() > 0) {
                sb = sb.deleteCharAt(sb.length() - 1);
            }
            tmpstring = (sb == null) ? "" : sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmpstring;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes, or with no pending callback, are ignored.
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null) {
            return;
        }
        Uri result = null;
        // A cancelled pick or a result without data leaves result null, and the page then receives
        // null.
        if (intent != null && resultCode == RESULT_OK) {
            result = intent.getData();
        }
        if (result == null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
            return;
        }
        Log.i("UPFILE","onActivityResult"+result.toString());
        // FileUtils turns the picked URI into a filesystem path. If no path is found, the page
        // gets null.
        String resultFilePath = FileUtils.getPath(this, result);
        if (TextUtils.isEmpty(resultFilePath)) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
            return;
        }
        result = Uri.fromFile(new File(resultFilePath));
        Log.i("UPFILE","onActivityResult after parser uri:"+result.toString());
        mUploadMessage.onReceiveValue(result);
        // Cleared after answering so a later chooser call does not answer this callback again.
        mUploadMessage = null;
    }

    /**
     * Posted from the timer thread five seconds after the first page start. It unlocks the
     * controls even if that page has not finished.
     */
    Runnable hidedialogR = new Runnable() {
        @Override
        public void run() {
            canDestroy = true;
        }
    };

    @Override
    public void onClick(View v) {  //实现监听
        int id = v.getId();
        // All four buttons are ignored until canDestroy is true.
        if (!canDestroy) return;
        // Each branch resolves the button id by resource name on every click and compares it with
        // the clicked view's id.
        if (id == ResUtil.getId(getBaseContext(), "close_web_btn")) {
            webView.destroy();
            finish();
        } else if (id == ResUtil.getId(getBaseContext(), "rush_web_btn")) {
            webView.reload();
        } else if (id == ResUtil.getId(getBaseContext(), "backward_web_btn")) {
            webView.goBack();
        } else if (id == ResUtil.getId(getBaseContext(), "forward_web_btn")) {
            webView.goForward();
        }
    }

    /**
     * Only delegates to Activity. The WebView is destroyed in the close and back paths instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
