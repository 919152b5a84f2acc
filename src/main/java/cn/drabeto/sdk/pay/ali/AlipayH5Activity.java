/*
 * Shows a payment page in a rounded WebView, started with "url", "paytype", "paymentId" and
 * "money" extras. onCreate reads the extras and, for the two scan-code payment ids, switches to a
 * compact card with back-button and outside-tap dismissal. It then sets up the WebView and loads
 * the URL. When paytype is 2, MyWebViewClient handles every navigation: schemes other than http
 * are handed to other apps, and for the Alipay id each http(s) URL is offered to the Alipay
 * PayTask interceptor. The back button, outside tap and injected JSInterface bridge all end in
 * cancelPayFinish, which returns RESULT_OK with the money extra.
 */
package cn.drabeto.sdk.pay.ali;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.pay.entity.PaymentId;
import cn.drabeto.sdk.pay.view.RoundWebView;
import cn.drabeto.sdk.utils.DensityUtil;
import cn.drabeto.sdk.utils.SpMmkvUtils;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

public class AlipayH5Activity extends Activity {

    private static final String TAG = AlipayH5Activity.class.getSimpleName();

    private RoundWebView aliWebView;
    private int paymentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait only when the stored preference matches the marker
        // value; otherwise it is left to the manifest and system.
        if (screenVertical()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.w(TAG, TAG + "setRequestedOrientation PORTRAIT");
        }
        // Layout and view ids are resolved from string names through ResUtil, so these strings
        // must stay in step with the resource names.
        setContentView(ResUtil.getLayoutId(getBaseContext(), "guild_alipayactivity"));
        String url = getIntent().getStringExtra("url");

        // paytype defaults to 0 when absent; only 2 installs the intercepting client below, and
        // AlipayView passes 2.
        int paytype = getIntent().getIntExtra("paytype", 0);
        // Kept in a field because MyWebViewClient compares it with PaymentId.ALIPAY_ID on each
        // navigation; a missing extra gives 0, which matches no PaymentId constant.
        paymentId = getIntent().getIntExtra("paymentId", 0);
        aliWebView = (RoundWebView) findViewById(ResUtil.getId(this, "aliwebview"));
        // scanPayType reads the same extra again and is true only for ids 7 and 8.
        if (scanPayType()) {//扫码支付类型
            initScanView();
        }


        Log.d(TAG, TAG + "open" + url);
        WebSettings settings = aliWebView.getSettings();
        settings.setRenderPriority(RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size by 8 over the WebView's current setting.
        settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
        settings.setAllowFileAccess(false);

        aliWebView.setVerticalScrollbarOverlay(true);
        // Without this client, link handling stays with the WebView default, so neither the scheme
        // hand-off nor the Alipay interceptor is used.
        if (paytype == 2) {
            aliWebView.setWebViewClient(new MyWebViewClient());
        }
        // Page scripts reach the bridge under the name JSInterface; only methods marked
        // @JavascriptInterface, here finishActivity, can be called from JavaScript.
        aliWebView.addJavascriptInterface(new JSInterface(), "JSInterface");

        aliWebView.loadUrl(url);


    }

    /**
     * 扫码支付类型
     *
     * @return
     */
    private boolean scanPayType() {
        // Reads the intent extra directly rather than the paymentId field, so the result depends
        // only on the launching intent.
        int paymentId = getIntent().getIntExtra("paymentId", 0);
        if (paymentId == PaymentId.ALIPAY_SCAN_CODE
                || paymentId == PaymentId.WEIXIN_SCAN_CODE) {
            return true;
        }
        return false;
    }

    private void initScanView() {
        // In scan-code mode the back button is shown, and tapping it dismisses the page the same
        // way as tapping outside the card.
        ImageView backBt = (ImageView) findViewById(ResUtil.getId(this, "guild_pay_back"));
        backBt.setVisibility(View.VISIBLE);
        backBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPayFinish();
            }
        });
        // The root layout "rl" surrounds the WebView card; a click that lands on it rather than on
        // the WebView cancels the payment.
        RelativeLayout rl = (RelativeLayout) findViewById(ResUtil.getId(this, "rl"));
        //设置整个背景透明，不变暗
        rl.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPayFinish();
            }
        });
        int width = DensityUtil.getScreenWidth(this);//屏幕的宽
        int height = DensityUtil.getScreenHeight(this);//屏幕的高
        double minval = Math.min(width, height);
        minval = DensityUtil.dip2px(this, 400);

        // Width and height are set as raw pixel counts, while the corner radius below is converted
        // from 12 dp through dip2px.
        android.widget.RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) aliWebView.getLayoutParams();
        p.width = 1040;
        p.height = 1000;
        p.topMargin = 6;
        p.bottomMargin = 6;
        aliWebView.setLayoutParams(p);
        aliWebView.setRadius(DensityUtil.dip2px(this, 12));
        Log.d(TAG, "aliWebView" + " minval:" + minval);
    }


    /**
     * Compares the stored value with the marker string; the result of getValue is dereferenced
     * directly, so this relies on it not being null.
     */
    private boolean screenVertical() {
        String value = SpMmkvUtils.getValue(this, SpMmkvUtils.KEY_VERTICAL_ORIENTATION);
        return value.equals("key_vertical_orientation");
    }

    /**
     * Bridge object injected in onCreate; the page-side finishActivity() wrapper added in
     * onPageFinished calls into it.
     */
    public class JSInterface {
        @JavascriptInterface
        public void finishActivity() {
            cancelPayFinish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView's children are removed before destroy, any throwable from destroy is only
        // logged, and the reference is then cleared.
        super.onDestroy();
        if (aliWebView != null) {
            aliWebView.removeAllViews();
            try {
                aliWebView.destroy();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            aliWebView = null;
        }
    }

    /**
     * Installed only when paytype is 2; decides how each link followed in the page is handled.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Log.d(TAG, TAG + "shouldOverrideUrlLoading");
            // 此处进行拦截
            boolean ishttp = url.startsWith("http") || url.startsWith("https");
            if (!ishttp) {
                // alipays:// 之类的链接交给支付宝 App
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Only the Alipay id reaches the PayTask interceptor; for any other id an http(s) URL
            // falls through to the return true below and is not loaded.
            if (paymentId == PaymentId.ALIPAY_ID) {
                final PayTask task = new PayTask(AlipayH5Activity.this);
                String vname = task.getVersion();
                Log.d("Taskverion","Taskverion"+vname);
                // payInterceptorWithUrl reports whether the Alipay SDK took over the URL. If it
                // did, the SDK runs the payment and later calls onPayResult; if not, the URL is
                // loaded in the WebView as usual.
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        // The return URL is reloaded when present. The activity then finishes
                        // without setResult, so the caller gets the default RESULT_CANCELED rather
                        // than the RESULT_OK of cancelPayFinish.
                        final String url = result.getReturnUrl();
                        Log.d("AlipayH5rst", "AlipayH5rst" + result.getResultCode() + "," + result.getReturnUrl());

                        if (!TextUtils.isEmpty(url)) {
                            // WebView methods must run on the UI thread, so the reload is posted
                            // there from the SDK callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl(url);
                                    Log.d(TAG, TAG + "notload");
                                }
                            });
                        }
                        // 支付结束后，退出H5支付页面
                        finish();
                    }
                });
                if (!isIntercepted) {
                    Log.d(TAG, TAG + "notisIntercepted");
                    view.loadUrl(url);
                }
            }

            // Every branch returns true, so the WebView never follows a link on its own here;
            // pages load only through the explicit loadUrl calls.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After each page load, this defines a global finishActivity() in the page that
            // forwards to the bridge, so page scripts can close the activity by calling it.
            aliWebView.loadUrl("javascript:function finishActivity(){JSInterface.finishActivity();}");

        }
    }

    /**
     * Echoes the caller's "money" extra back under AlipayView.REQ_EXTRA_MONEY with RESULT_OK, so
     * the caller's onActivityResult can read the amount.
     */
    private void cancelPayFinish() {
        Intent i = new Intent();
        i.putExtra(AlipayView.REQ_EXTRA_MONEY, getIntent().getStringExtra("money"));
        setResult(RESULT_OK, i);
        finish();
    }
}
