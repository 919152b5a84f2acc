/*
 * Shows a web page in a full-screen activity with close, reload, back and forward buttons, all
 * found by resource name through ResUtil. Callers launch it through start(), which saves the
 * caller's context in the static staticCon and passes the URL and a query string as extras;
 * onCreate reads them and initView loads the page. The canDestroy flag gates the buttons and the
 * back key: it goes false on each page start and true when a page finishes or five seconds after
 * the first page start. File uploads share mUploadMessage between the openFileChooser callbacks
 * and onActivityResult.
 */
package cn.drabeto.sdk.common.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.drabeto.sdk.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class OpenWebView extends Activity implements View.OnClickListener{
	// 用于接收外部参数 
	private static  String URL="url";
	/**
	 * Intent extra keys: start() writes them and onCreate reads them.
	 */
	private static  String RequestString="source";
	public static Context gameContext;
	ClipboardManager clisign ;
	private LinearLayout TopLayout;
	private LinearLayout MainLayout;
	private Button closeBtn;
	private Button rushBtn;
	private Button forwardBtn;
	private Button backwardBtn;
	private LinearLayout Alllayout;
	private ImageView defaultshow;
	/**
	 * False while a page is loading. The buttons, and the back key when online, do nothing until
	 * it turns true.
	 */
	private boolean canDestroy=false;
	WebView webView;
	private  static    Context staticCon;
	private  Handler uhandle;//用于延时允许关闭
	/**
	 * Makes sure the five-second unlock timer starts only for the first page that begins loading.
	 */
	private boolean firenter=true;
	String url;
	String requestSource = "";
	private boolean isfirstlogin = true;
	// 页面开始加载5秒后允许关闭
	Runnable hidedialogR = new Runnable() {
		@Override
		public void run() {
			// Posted through uhandle, which onCreate creates on the main thread, so canDestroy is
			// set on the main thread.
			canDestroy=true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		setContentView(ResUtil.getLayoutId(this, "com_web_layview"));
		// staticCon must already be set by start(), because it is used here and for the clipboard
		// service below.
		overridePendingTransition(ResUtil.getAnimId(staticCon, "float_pushin"), 0);
		TopLayout=(LinearLayout)findViewById(ResUtil.getId(this, "web_top"));
		MainLayout=(LinearLayout)findViewById(ResUtil.getId(this, "web_main"));
		Alllayout=(LinearLayout)findViewById(ResUtil.getId(this, "all_web_layout"));
		defaultshow=(ImageView)findViewById(ResUtil.getId(this, "web_default_show"));
	    closeBtn=(Button)findViewById(ResUtil.getId(this, "close_web_btn"));
	    rushBtn=(Button)findViewById(ResUtil.getId(this, "rush_web_btn"));
	    backwardBtn=(Button)findViewById(ResUtil.getId(this, "backward_web_btn"));
	    forwardBtn=(Button)findViewById(ResUtil.getId(this, "forward_web_btn"));
	    
	    closeBtn.setOnClickListener(this);
	    rushBtn.setOnClickListener(this);
	    backwardBtn.setOnClickListener(this);
	    forwardBtn.setOnClickListener(this);
	   
	    webView = (WebView) findViewById(ResUtil.getId(this, "web_show_view"));
	    Intent intent=getIntent();
		url = intent.getStringExtra(URL);
		requestSource = intent.getStringExtra(RequestString);
		initView();
		uhandle=new Handler();
        clisign =(ClipboardManager)staticCon.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * Blocks the calling thread until the server answers, with a 5000 ms connect timeout. Returns
	 * null for any status other than 200 OK, or when the stream cannot be decoded into a bitmap.
	 */
	public Bitmap getBitmap(String path) throws IOException {  
        URL url = new URL(path);  
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
        conn.setConnectTimeout(5000);  
        conn.setRequestMethod("GET");  
        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){  
          InputStream inputStream = conn.getInputStream();  
          //把二进制数据转换成一个Bitmap  
          Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
          inputStream.close();
          conn.disconnect();
          return bitmap;  
        }  
        conn.disconnect();
        return null;  
    }

	public void initView(){
		
		//清空cache缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);   
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setDatabaseEnabled(false);
		webView.getSettings().setDomStorageEnabled(false);
		//支持js脚本功能
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setDownloadListener(new QCDownloadListener());
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		String appCachePath = getApplicationContext().getDir("guild_cache",  Context.MODE_PRIVATE).getPath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		// This LOAD_DEFAULT replaces the LOAD_NO_CACHE set above, since the later call wins.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT );
		String urlBuilder = url;
		if (requestSource != null && !requestSource.equals("")) {
			// Example: url "U" and source "a=1&b=2" load "U?a=1&b=2". An empty or null source
			// loads url as is.
			urlBuilder += "?" + requestSource;
		}
		webView.loadUrl(urlBuilder);
		webView.setWebViewClient(new WebViewClient(){
			// 拦截苹果应用商店链接
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels navigation to any URL containing the App Store host, so
				// the WebView stays on the current page.
				if (url.indexOf("itunes.apple.com") != -1) {
					view.stopLoading();
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap icon) {
				canDestroy=false;
				//当打开苹果应用商店链接的时候不设定超时
				if (url.indexOf("itunes.apple.com") != -1) {
					// Such URLs return before the timer starts, so firenter stays true and the
					// next page start still launches the timer.
					return;
				}
				super.onPageStarted(view, url, icon);
				if(firenter){
					firenter=false;
					// The worker thread only sleeps; the flag change goes back to the main thread
					// through uhandle.
					Thread trun=new Thread(){
						@Override
						public void run() {
							try {
								sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							uhandle.post(hidedialogR);
							
						}
								
					};
					trun.start();
					
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				canDestroy=true;
				defaultshow.setVisibility(View.GONE);
				
				// Defines global page functions that forward to methods of a page object named
				// Cfloatwindow, so page scripts can call them after each load.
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
		webView.setWebChromeClient(new WebChromeClient(){
			
		    public void openFileChooser(ValueCallback<Uri> uploadMsg)  
		    {  
		    	 Log.i("UPFILE", "in openFile Uri Callback");
		        // Any earlier pending callback is answered with null first, so only one upload
		        // request is open at a time.
		        if (mUploadMessage != null) {  
		            mUploadMessage.onReceiveValue(null);  
		        }  
		        mUploadMessage = uploadMsg;  
		        Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
		        i.addCategory(Intent.CATEGORY_OPENABLE);  
		        i.setType("*/*");  
		        startActivityForResult(
		                Intent.createChooser(i, "File Chooser"), 
		                FILECHOOSER_RESULTCODE );
		    }  


		    public void openFileChooser(ValueCallback uploadMsg,String  acceptType)  
		    {  
		    	Log.i("UPFILE", "in openFile Uri Callback has accept Type" + acceptType);
		        if (mUploadMessage != null) {  
		            mUploadMessage.onReceiveValue(null);  
		        }  
		        mUploadMessage = uploadMsg;  
				 Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
				 i.addCategory(Intent.CATEGORY_OPENABLE);  
				 i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);  
				 startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE );  
		    }  

			public  void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){  
				Log.i("UPFILE", "in openFile Uri Callback has accept Type" + acceptType +  "has capture" + capture);
				if (mUploadMessage != null) {  
					mUploadMessage.onReceiveValue(null);  
				}  
				mUploadMessage = uploadMsg;  
				 Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
				 i.addCategory(Intent.CATEGORY_OPENABLE);  
				 i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);  
				 startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE );  
	 
			}

		});
	}

	private class QCDownloadListener implements DownloadListener{

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			 DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			 request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			 request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			 // The file name is the text after the last slash, so "host/d/game.apk" gives
			 // "game.apk". The file is saved under the public "/download/" folder.
			 String fileName = url.substring(url.lastIndexOf("/") + 1);
			 request.setDestinationInExternalPublicDir("/download/", fileName);
			 request.setVisibleInDownloadsUi(true);
			 request.setTitle("游戏下载中");
			 // Uses staticCon rather than the activity, so start() must have set it.
			 DownloadManager dm = (DownloadManager)staticCon.getSystemService(Context.DOWNLOAD_SERVICE);
			 dm.enqueue(request);
			 if(url.endsWith(".apk")){
				 Toast.makeText(staticCon,"已加入下载，请注意查看", Toast.LENGTH_SHORT).show();
			 }else{
				 Toast.makeText(staticCon,"已加入下载，请注意查看", Toast.LENGTH_SHORT).show();
			 }
			
		}
		 
	 }
	private ValueCallback<Uri> mUploadMessage;  
	private static final int FILECHOOSER_RESULTCODE = 1; 
	@Override
	public void onBackPressed() {
		// 无网络时直接关闭，有网络时需等待可关闭状态
		if(!NetworkImpl.isNetworkConnected(staticCon)){
			
		}else if(!canDestroy){
			// Offline, the back key closes at once. Online, it is ignored until canDestroy is
			// true.
			return;
		}
		webView.destroy();
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,  
			Intent intent) {  
		super.onActivityResult(requestCode, resultCode, intent);  
		if (requestCode == FILECHOOSER_RESULTCODE) {  
			if (null == mUploadMessage){
				return;
			}
			// A cancelled pick and an intent without data both give null, and the WebView callback
			// then receives null.
			Uri result = intent == null || resultCode != RESULT_OK ? null: intent.getData(); 
			if(result == null)
			{
				mUploadMessage.onReceiveValue(null);   
				mUploadMessage = null;
			}
			else
			{
				Log.i("UPFILE", "onActivityResult" + result.toString());
				String filePath = FileUtils.getPath(this, result);
				if(TextUtils.isEmpty(filePath))
				{
					mUploadMessage.onReceiveValue(null);   
					mUploadMessage = null;
				}
				else
				{
					Uri realResult = Uri.fromFile(new File(filePath)); 
					Log.i("UPFILE", "onActivityResult after parser uri:" + realResult.toString());
					mUploadMessage.onReceiveValue(realResult); 
					// mUploadMessage is cleared on every path, so the next chooser request starts
					// with no pending callback.
					mUploadMessage = null;
				}
			}
			
		}  
	}  

	 public static void start(Context context, String url, Map<String, String> map) {  
	        String requst = getMaptoUrlR(map);
	        Intent intent = new Intent();
	        // Stored statically so that onCreate and the download listener can reach the caller's
	        // context.
	        staticCon  = context;
	        intent.putExtra(URL, url);
	        intent.putExtra(RequestString, requst);
	        // Needed when context is not an activity, because starting an activity from such a
	        // context requires a new task.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setClass(context, OpenWebView.class);
	        try {
	            // If the launch throws, the exception message is shown in a toast instead.
	            context.startActivity(intent);
	        } catch (Exception e) {
	            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
	        }
	    }  
	/**
	 * Joins entries as "key=value" pairs with "&". {a=1, b=null, c=3} gives "a=1&c=3", since
	 * entries with a null key or value are skipped, and a null map gives "". The order follows the
	 * map's iteration.
	 */
	private static String getMaptoUrlR(Map<String, String> p) {
		String url="";
		StringBuffer b = new StringBuffer();
		try {
			if (p == null) {
				return "";
			}
			for (Map.Entry<String, String> entry : p.entrySet()) {

				if (entry.getValue() == null ||entry.getKey() == null) {
					Logger.e("tag","elenment is null");
					continue;
				}
				
				b.append(entry.getKey().toString());
				b.append("=");
				b.append(entry.getValue().toString());
				b.append("&");
			}
			if (b.length() > 0) {
				// Drops the trailing "&" left by the last pair.
				b = b.deleteCharAt(b.length() - 1);
			}
			if (b != null)
				url = b.toString();
           
		} catch (Exception g) {
			g.printStackTrace();
		}
		return url;
	}

	@Override
	public void onClick(View view) {
		int rid=view.getId();
		// Every button is ignored while canDestroy is false.
		if(canDestroy==false){
			return;
		}
		// Each click resolves the button names to IDs again through ResUtil and compares them with
		// the clicked view's ID.
		if(rid==ResUtil.getId(getBaseContext(), "close_web_btn")){
			webView.destroy();
			finish();
			
		}else if(rid==ResUtil.getId(getBaseContext(), "rush_web_btn")){
			webView.reload();	
			
		}else if(rid == ResUtil.getId(getBaseContext(), "backward_web_btn")){
			webView.goBack();	
			
		}else if(rid == ResUtil.getId(getBaseContext(), "forward_web_btn")){
			webView.goForward();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
}
