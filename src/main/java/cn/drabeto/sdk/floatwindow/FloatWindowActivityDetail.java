package cn.drabeto.sdk.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 浮窗内打开的链接页面; 没有链接时为浮窗网页选择文件
 */
public class FloatWindowActivityDetail extends Activity {

	private static final int FILE_CHOOSER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("custombrowserurl");
		if (url == null) {
			Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
			chooser.addCategory(Intent.CATEGORY_OPENABLE);
			chooser.setType("*/*");
			startActivityForResult(Intent.createChooser(chooser, "选择文件"), FILE_CHOOSER);
			return;
		}
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILE_CHOOSER) {
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			if (FloatWebView.mUploadMessage != null) {
				FloatWebView.mUploadMessage.onReceiveValue(result == null ? null : new Uri[]{result});
				FloatWebView.mUploadMessage = null;
			}
			finish();
		}
	}
}
