/*
 * Shows a web page in a borderless dialog sized to a fraction of the screen and lets the page call
 * back into native code. The constructor builds the window and finds its views. show() then sets
 * up the WebView and starts the load. After every finished page, a set of JavaScript functions is
 * injected that forward to the JSInterface bridge. Bridge methods launch other apps, queue
 * downloads, copy to the clipboard, update stored account credentials or close the dialog. The
 * close paths showFloat, changeU and hideFloat share the instance field as a guard, and the first
 * two also update static flags on FloatWindowService.
 */
package cn.drabeto.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.drabeto.sdk.FancyManager;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.utils.AccountHelper;
import cn.drabeto.sdk.login.utils.DBHelper;

import java.io.File;
import java.util.List;

public class FloatWebView extends Dialog implements View.OnClickListener {

    /**
     * The address loaded on show; its host also decides which links stay inside the dialog and
     * which go to an outside app.
     */
    private final String url;
    /**
     * Holds the dialog's own getContext() rather than the constructor argument; every bridge
     * method starts activities and reads system services through it.
     */
    private Context mContext;
    /**
     * Cleared on the first onPageStarted, so the block guarded by it runs once per dialog object.
     */
    private boolean firenter = true;
    private WebView webveiw_page;
    private ImageView webview_load;
    /**
     * Static, so the pending file-chooser callback can be reached without a reference to this
     * dialog; at most one is held at a time.
     */
    static ValueCallback<Uri[]>mUploadMessage;
    private static final String TAG = FloatWebView.class.getName();
    private boolean isShowing = true;
    /**
     * Starts as this dialog and is set to null by the first close path that runs; showFloat,
     * changeU and hideFloat check it first, so a second close request does nothing.
     */
    public FloatWebView instance = this;
    /**
     * Static value reset to 0 whenever the dialog is stopped or closed by its button.
     */
    static int redpointModule=0;
    private ProgressBar progressBar;

    /**
     * The clipboard and database helper are fetched before initview so bridge calls can use them;
     * the page itself does not load until show() is called.
     */
    public FloatWebView(Context context, String url) {
          super(context);
          this.mContext=getContext();
          dbHelper = DBHelper.getInstance(mContext);
          clisign =(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
          this.url=url;
          this.initview();
    }

    private DBHelper dbHelper;
    private ClipboardManager clisign;

    @Override
    public boolean isShowing() {
        return isShowing;
    }


    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void initview(){

        final Window window = this.getWindow();
        // The no-title feature must be requested before setContentView below installs the content,
        // because the platform rejects feature requests after that.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.TOP | Gravity.START);

        // An ordinary app window, made fullscreen, with a transparent background, zero decor
        // padding and no dimming, so only the layout's own box shows and the screen behind stays
        // undarkened.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setDimAmount(0.0f);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getMetrics(dm);
        // Integer arithmetic truncates: on a 1080 x 1920 display the box is 1080*4/5 = 864 by
        // 1920*6/7 = 1645 pixels (1645.7 rounded down).
        int dialogwidth = dm.widthPixels * 4 / 5;
        int dialogheight = dm.heightPixels * 6 / 7;

        // Layouts, styles and ids are looked up from name strings, so these names must match the
        // resource files exactly.
        this.setContentView(ResUtil.getLayoutId(mContext, "guild_float_webview"));
        int styleid = ResUtil.getStyleId(mContext, "fancy_float_webview_anim");
        window.setWindowAnimations(styleid);//设置窗口弹出动画
        RelativeLayout layout=(RelativeLayout) findViewById(ResUtil.getId(mContext, "guild_float_webview_layout"));
        webview_load=(ImageView) findViewById(ResUtil.getId(mContext, "guild_float_webview_load"));
        progressBar = (ProgressBar) findViewById(ResUtil.getId(mContext,"fancy_progress_loading"));
        webveiw_page=(WebView)findViewById(ResUtil.getId(mContext, "guild_float_webview_page"));
        RelativeLayout closeout=(RelativeLayout)findViewById(ResUtil.getId(mContext, "guild_float_closeout"));
        closeout.setOnClickListener(this);

        // The cast needs the layout's parent to be a RelativeLayout; its params are overwritten
        // with the computed size and centred, so the box floats in the middle of the full-screen
        // window.
        RelativeLayout.LayoutParams laypar=(RelativeLayout.LayoutParams)layout.getLayoutParams();
        laypar.height=dialogheight;
        laypar.width=dialogwidth;
        laypar.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        layout.setLayoutParams(laypar);
    }

    /**
     * Sets up the WebView, starts loading url and installs the bridge, the download listener and
     * both clients; show() calls it each time the dialog is shown.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void loadWebView(){

        Log.e("pageinitview", "pageinitview");
        //启用javascript
        WebSettings settings = webveiw_page.getSettings();
        // Pages are fetched fresh with no cache and no web database, while DOM storage stays on
        // for page scripts that use it.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setDatabaseEnabled(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webveiw_page.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //接受下载点击
        webveiw_page.setDownloadListener(new QCDownloadListener());
        webveiw_page.loadUrl(this.url);
        // Exposes the bridge to page scripts under the name JSInterface, the same name the
        // functions injected in onPageFinished call.
        webveiw_page.addJavascriptInterface(new JSInterface(), "JSInterface");
        webveiw_page.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigation to this host is stopped and swallowed: returning true tells WebView
                // the app handled the URL, so nothing opens.
                if (url.contains("itunes.apple.com")) {
                    view.stopLoading();
                    return true;
                }
                // 页面的桥接方法只留给 SDK 打开的站点：别的站点交给系统浏览器
                if (url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(FloatWebView.this.url).getHost())) {
                    new JSInterface().openBrowser(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The same host is skipped here too, so the default start handling and the
                // first-entry block do not run for it.
                if (url.contains("itunes.apple.com")) {
                    return;
                }
                super.onPageStarted(view, url, favicon);

                if (firenter) {
                    firenter = false;
                    final Thread thread = new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    thread.start();

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each javascript: URL defines a global page function that forwards to a bridge
                // method; for example, copyInfo(number) calls copyPackageNumber. They are injected
                // again after every load because a new page drops earlier definitions.
                // paraminitSet, which the page itself must define, runs last, once they exist.
                webveiw_page.loadUrl("javascript:function closeFloat(){JSInterface.closeFloat();}");
                webveiw_page.loadUrl("javascript:function loginOut(){JSInterface.loginOut();}");
                webveiw_page.loadUrl("javascript:function contactQQ(qqnumber){JSInterface.openmqq(qqnumber);}");
                webveiw_page.loadUrl("javascript:function contactMobile(number){JSInterface.contactmobile(number);}");
                webveiw_page.loadUrl("javascript:function hideFloat(){JSInterface.hideFloat();}");
                webveiw_page.loadUrl("javascript:function DownLoadFileToC(downurl,filetype){JSInterface.downloadfile(downurl,filetype);}");
                webveiw_page.loadUrl("javascript:function resetUserPassword(user,password){JSInterface.resetpassword(user,password);}");
                webveiw_page.loadUrl("javascript:function FloatBindMobile(username){JSInterface.BindMobile(username);}");
                webveiw_page.loadUrl("javascript:function openBrowserWithUrl(url){JSInterface.openBrowser(url);}");
                webveiw_page.loadUrl("javascript:function copyInfo(number){JSInterface.copyPackageNumber(number);}");
                webveiw_page.loadUrl("javascript:function openCustomBrowserWithUrl(url){JSInterface.openCustomBrowser(url);}");
                webveiw_page.loadUrl("javascript:function openWechatFunc(){JSInterface.openWechat();}");
                webveiw_page.loadUrl("javascript:paraminitSet()");
                // Hides the placeholder image and spinner once a page finishes; nothing here shows
                // them again for later pages.
                webview_load.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });

        webveiw_page.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                // Answering the old callback with null cancels a chooser request that is still
                // open. The new callback is then stored and FloatWindowActivityDetail is started,
                // and returning true tells WebView the chooser is being handled.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = filePathCallback;
                Intent intent = new Intent(mContext, FloatWindowActivityDetail.class);
                mContext.startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Logout path: closes the dialog, logs out through FancyManager and marks the float window as
     * not shown, but unlike showFloat it leaves canopenfloat unchanged.
     */
    private void changeU(){
        if(FloatWebView.this.instance!=null){
            FloatWebView.this.instance.dismiss();
            FloatWebView.this.instance=null;
            FancyManager.getInstance().logout(mContext);
            FloatWindowService.isshowflat=false;
        }
    }

    /**
     * Normal close path: dismisses the dialog once, then sets canopenfloat to true and isshowflat
     * to false so FloatWindowService sees the float window as closed and able to open again.
     */
    private void showFloat(){
        //关闭并回收fl悬浮窗
        if(FloatWebView.this.instance!=null){
            FloatWebView.this.instance.dismiss();
            FloatWebView.this.instance=null;
            FloatWindowService.canopenfloat=true;
            FloatWindowService.isshowflat=false;
        }
    }

    public class JSInterface{
        @JavascriptInterface
        public void closeFloat(){
            showFloat();
        }

        @JavascriptInterface
        public void loginOut(){
            changeU();
        }

        @JavascriptInterface
        public void BindMobile(String username){}

        @JavascriptInterface
         public void openmqq(String qqnumber){
            // Scans installed packages for one exact package name. If it is found, the first
            // endpoint is used, otherwise the second. qqnumber is appended as the uin query value,
            // and the VIEW intent lets whichever app handles the link open it.
            boolean installed =false;
            PackageManager manager=mContext.getPackageManager();
            List<PackageInfo> infos=manager.getInstalledPackages(0);
            if(infos!=null){
                for(int i=0;i<infos.size();i++){
                    String packname=infos.get(i).packageName;
                    if(packname.equals("com.tencent.mobileqq")){
                        installed=true;
                        break;
                    }
                }
            }
            if(installed){
                String qqurl="http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin="+qqnumber;
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }else{
                String qqurl="http://crm2.qq.com/page/portalpage/wpa.php?aty=1&a=0&curl=&ty=1&uin="+qqnumber;
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
         }

        @JavascriptInterface
        public void contactmobile(String number){
            // ACTION_CALL places the call directly instead of opening the dialer, and needs the
            // CALL_PHONE permission; the number is prefixed with tel:.
            Intent intent= new Intent(Intent.ACTION_CALL, Uri.parse( "tel:"+number));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void downloadfile(String downurl,String filetype){
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downurl));
            request.setAllowedNetworkTypes( DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // 设置文件存放路径 存放在外部公开目录
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,downurl.substring ( downurl.lastIndexOf ( "/" ) + 1 ));
            request.setVisibleInDownloadsUi(true);
            //添加下载任务，并返回下载任务的Id
            DownloadManager downloadManager= (DownloadManager) mContext.getSystemService ( Context.DOWNLOAD_SERVICE );
            long downid=downloadManager.enqueue(request);
            // Only when filetype is exactly "apk" is the returned download id registered with
            // DownUpdateBroadcastReceiver; other types are only downloaded.
            if(filetype!=null&&filetype.equals ( "apk" )){
                DownUpdateBroadcastReceiver.addDownloadId(downid);
            }
            Toast.makeText(mContext,"已加入下载，请注意查看",Toast.LENGTH_SHORT).show();
         }

        @JavascriptInterface
        public void hideFloat(){
            // Closes the dialog and stops FancyManager's timer but leaves the FloatWindowService
            // flags untouched, unlike closeFloat.
            if(instance!=null){
                instance.dismiss();
                instance=null;
                FancyManager.getInstance ().closeTimer ();
            }
        }

        @JavascriptInterface
        public void resetpassword(String user_name,String user_password){
            // The same name and password pair is written to three places: GuildBaseInfo, the
            // account row through DBHelper and the local account list through AccountHelper.
            GuildBaseInfo.getInstance().ResetPassword(user_password);
            DBHelper.SDK_ACCOUNT sdk_account=new DBHelper.SDK_ACCOUNT();
            sdk_account.user_name=user_name;
            sdk_account.user_password=user_password;
            dbHelper.updateAccount(sdk_account);

            AccountHelper.Local_Account account=new AccountHelper.Local_Account();
            account.username=user_name;
            account.password=user_password;
            AccountHelper.updateLocalAccounts ( account );
        }

        @JavascriptInterface
        public void openWechat(){
         try{
             ClipboardManager vec =(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
             ContentResolver cr = mContext.getContentResolver();
             // Copies a fixed text to the clipboard before launching, then starts the launcher
             // activity of the named package in a new task. If that activity is not installed,
             // startActivity throws ActivityNotFoundException and a toast asks the user to install
             // it.
             ClipData cd = ClipData.newPlainText("simple text", "gh_0123456789ab");
             vec.setPrimaryClip(cd);

             //Android中通过Intent启动其他app的Activity的实现
             Intent intent = new Intent(Intent.ACTION_MAIN);
             ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
             intent.addCategory(Intent.CATEGORY_LAUNCHER);
             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             intent.setComponent ( cn );
             mContext.startActivity(intent);

         }catch (ActivityNotFoundException ae){
             Toast.makeText(mContext,"检查到手机没安装微信，请安装后使用该功能",Toast.LENGTH_LONG).show();
         }
        }

        @JavascriptInterface
        public void copyPackageNumber(String number){
            // Uses the clipboard fetched in the constructor; the label is only metadata, and
            // number is the copied text.
            ClipData clip = ClipData.newPlainText("label", number);
            clisign.setPrimaryClip(clip);
        }

        @JavascriptInterface
        public void openBrowser(String url){
            // Opens any URL with a VIEW intent in a new task; shouldOverrideUrlLoading also routes
            // off-site links through here.
            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        //在系统浏览器或内置页面中打开链接
        @JavascriptInterface
        public void openCustomBrowser(String url){
            // API level 19 alone goes to an outside viewer; every other level opens
            // FloatWindowActivityDetail with the URL in the custombrowserurl extra.
            if(Build.VERSION.SDK_INT==19){
                Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }else{
                Log.e("openbrowser","openbrowser:"+url);
                Intent intent=new Intent(mContext,FloatWindowActivityDetail.class);
                intent.putExtra("custombrowserurl", url);
                mContext.startActivity(intent);
            }
        }


    }

    @Override
    public void show() {
        // super.show() runs first so the window is up, then the page loads; each call sets up and
        // loads the WebView again.
        super.show();
        loadWebView();
    }

    private boolean isSplashExist(String picfilename){
        String sdcardstate = Environment.getExternalStorageState();
        boolean sdcardEnable = sdcardstate.equals(android.os.Environment.MEDIA_MOUNTED) ? true : false;
        if (sdcardEnable == false) {
            return false;
        }
        File file = new File(picfilename);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Each time the dialog is created, FancyManager's timer is stopped.
       FancyManager.getInstance ().closeTimer ();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
        // Releases the WebView and runs the normal close path; showFloat checks instance, so if it
        // already ran the flags are not touched again.
        webveiw_page.destroy();
        showFloat();
        isShowing=false;
        redpointModule=0;
    }

    @Override
    public void onClick(View v) {
       // The close button runs the same steps as onStop: release the WebView, close, clear the
       // showing flag and reset redpointModule.
       if(v.getId()==ResUtil.getId(mContext, "guild_float_closeout")){
           webveiw_page.destroy();
           showFloat();
           isShowing=false;
           redpointModule=0;
       }

    }

    private class QCDownloadListener implements DownloadListener{

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            // Same download setup as downloadfile plus a title, but here an APK is detected from
            // the URL ending in .apk rather than from a type argument.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes( DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // 设置文件存放路径 存放在外部公开目录
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,url.substring ( url.lastIndexOf ( "/" ) + 1 ));
            request.setVisibleInDownloadsUi(true);
            request.setTitle("游戏下载中");
            // 加入下载任务
            DownloadManager downloadManager= (DownloadManager) mContext.getSystemService ( Context.DOWNLOAD_SERVICE );
            long downid=downloadManager.enqueue(request);
            if(url.endsWith ( ".apk" )){
                DownUpdateBroadcastReceiver.addDownloadId(downid);
            }
        }
    }

}
