/*
 * A LinearLayout that holds one main content view in mainView. It can build that view in several
 * ways: inflate a layout resource to fill the container, inflate one at a fixed size and pad it to
 * the screen's vertical middle, wrap a supplied view, stack a title over a content view, or start
 * empty and add a web view later. The class is abstract and declares OnClickListener without
 * implementing onClick, so each subclass must supply it.
 */
package cn.drabeto.sdk.baseview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.drabeto.sdk.utils.DensityUtil;
import cn.drabeto.sdk.common.utils.Logger;

public abstract class BaseView extends LinearLayout implements
		View.OnClickListener {
	LayoutInflater inflater;
	/**
	 * No code in this class assigns it; the constructors' viewId parameter is a layout resource
	 * id, not this field.
	 */
	public String viewId = null;
	public View mainView;

	public void setMainViewAsWebView(WebView webView) {
		setOrientation(LinearLayout.VERTICAL);
		mainView = webView;
		addView(mainView);
	}

	public void setMainViewAsWebView(ProgressBar progressBar, WebView webView) {
		setOrientation(LinearLayout.VERTICAL);
		// The bar is added before the web view, so in vertical order it sits on top, full width
		// and 2 dp tall converted to pixels.
		addView(progressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
						getContext(), 2)));
		mainView = webView;
		addView(mainView);
	}

	public BaseView(Context context, int viewId) {
		super(context);
		inflater = LayoutInflater.from(context);
		// Inflating with a null root drops the layout root's own params, hence the explicit
		// MATCH_PARENT params that follow.
		mainView = inflater.inflate(viewId, null);
		mainView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(mainView, new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void stopSyncTask(boolean force) {
	}

	public BaseView(Context context, int viewId, int dataWidth, int dataHeight,
					int isFullScreen) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(viewId, null);
		mainView.setLayoutParams(new LinearLayout.LayoutParams(dataWidth,
				dataHeight));

		/* get measure data. */
		int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs let the view report its natural size, independent of the fixed
		// dataWidth and dataHeight params.
		mainView.measure(wSpec, hSpec);
		int height = mainView.getMeasuredHeight();
		int width = mainView.getMeasuredWidth();

		/* get screen height. */
		WindowManager windowManager = (WindowManager) this.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;

		Logger.e("real view data", dataWidth + "   .....   " + dataHeight);
		Logger.e("measure data", width + "   :   " + height);

		/* set padding param. */
		if (screenHeight > height) {
			if (isFullScreen == 0) {
				this.setPadding(0, (screenHeight - height) / 2, 0, 0);
			} else if(isFullScreen == 1){
				this.setPadding(0, (screenHeight - dataHeight) / 2, 0, 0);
			}
		}

		Logger.print_red("loginView - width=" + width + ",height=" + height);

		addView(mainView);
	}

	/**
	 * mainView stays null until setMainViewAsWebView is called.
	 */
	public BaseView(Context context) {
		super(context);
	}

	/**
	 * The supplied view must not already have a parent, because addView rejects a child that is
	 * attached elsewhere.
	 */
	public BaseView(Context context, View mainView) {
		super(context);
		this.mainView = mainView;
		mainView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(this.mainView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public BaseView(Context context, View titleView, View mainView) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.addView(titleView, new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		this.mainView = mainView;
		mainView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(this.mainView, new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

}
