/*
 * Shows a titled web page inside the SDK screen and covers it with a waiting dialog until the
 * first page finishes loading. The URL and title come from the extras written by start. After each
 * page load it defines two JavaScript functions that call back into JSInterface, so page script
 * can close the activity. Cancelling the waiting dialog closes it as well.
 */
package cn.drabeto.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabeto.sdk.baseview.DialogView;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.entity.DevBase;

public class WebViewActivity extends Activity implements OnClickListener {
	/**
	 * Extra keys written by start and read in onCreate.
	 */
	private static String URL = "url";
	private static String TITLE = "title";
	private LinearLayout guildlogobarLl;
	private WebView webView;
	private ImageView backIv;
	private TextView titleTv;
	private String url;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId(this, "guild_pay_web_activity"));

		guildlogobarLl = (LinearLayout) findViewById(ResUtil.getId(this, "guild_logo_bar"));
		titleTv = (TextView) findViewById(ResUtil.getId(this, "guild_pay_title"));
		backIv = (ImageView) findViewById(ResUtil.getId(this, "guild_pay_back"));

		// A LOGO value of 0 hides the logo bar, matching GuildPayActivity.
		if (DevBase.DevEnv.LOGO == 0) {
			guildlogobarLl.setVisibility(View.GONE);
		}

		backIv.setOnClickListener(this);
		webView = (WebView) findViewById(ResUtil.getId(this, "guild_pay_wv"));

		Intent intent = getIntent();
		// The URL must be read before initView, because initView loads it immediately.
		url = intent.getStringExtra(URL);
		titleTv.setText(intent.getStringExtra(TITLE));
		initView();

		// Cancelling the waiting dialog ends the activity; onPageFinished dismisses the dialog
		// once a page has loaded.
		dialog = DialogView.showWaitingDialog(this, new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	private void initView() {
		// Caching, database and DOM storage are turned off, so each visit fetches the page again
		// with no stored web data; JavaScript stays on for the injected bridge functions.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setDatabaseEnabled(false);
		webView.getSettings().setDomStorageEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(url);

		// Exposes JSInterface to page script under the global name "JSInterface", which the
		// injected functions call.
		webView.addJavascriptInterface(new JSInterface(), "JSInterface");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				DialogView.cancelDialog(dialog);
				// Runs after every page finish, so each newly loaded page gets finishActivity and
				// closeFloat wrappers forwarding to the bridge.
				webView.loadUrl("javascript:function finishActivity(){JSInterface.finishActivity();}");
				webView.loadUrl("javascript:function closeFloat(){JSInterface.closeFloat();}");
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK allows launching from a non-Activity context.
	 */
	public static void start(Context mContext, String url, String title) {
		Intent intent = new Intent();
		intent.putExtra(URL, url);
		intent.putExtra(TITLE, title);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, WebViewActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		if (viewId == ResUtil.getId(this, "guild_pay_back")) {
			onBackPressed();
		}
	}

	public class JSInterface {
		@JavascriptInterface
		public void finishActivity() {
			finish();
		}

		@JavascriptInterface
		public void closeFloat() {
			finish();
		}
	}
}
