/*
 * Hosts the payment screen: it reads order details from the launch intent into a CpPaymentEntity,
 * builds four payment options from them and shows the option list in the left pane. Selecting a
 * method is expected to call replaceRight, which swaps the right pane and records that view as
 * mCurrentView. Results from launched activities come back through onActivityResult, which either
 * closes the screen, shows the success dialog or forwards a WeChat result to the current view. The
 * static listener set by start is notified only after the user confirms the success dialog.
 * Callers should launch through start so the listener and extras are in place before onCreate
 * runs.
 */
package cn.drabeto.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabeto.sdk.baseview.DialogView;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.entity.DevBase;
import cn.drabeto.sdk.pay.ali.AlipayView;
import cn.drabeto.sdk.pay.entity.ChargeListsResultEntity;
import cn.drabeto.sdk.pay.entity.CpPaymentEntity;
import cn.drabeto.sdk.pay.entity.PayCallbackInfo;
import cn.drabeto.sdk.pay.entity.PaymentId;
import cn.drabeto.sdk.pay.view.PayDetailView;
import cn.drabeto.sdk.pay.view.PayListView;
import cn.drabeto.sdk.pay.view.SuccessDialog;
import cn.drabeto.sdk.pay.weixin.WeixinPayView;
import cn.drabeto.sdk.utils.SpMmkvUtils;

/**
 * 支付入口
 */

public class GuildPayActivity extends Activity implements OnClickListener {
	/**
	 * Extra keys shared by start and onCreate; start writes the props id, money, item description,
	 * order and cpdata keys, while onCreate also reads EXTRA_TYPE, which start never sets.
	 */
	public static final String EXTRA_ORDER = "order";
	public static final String EXTRA_CP_DATA = "cpdata";
	public static final String EXTRA_ITEM_DESC = "item_desc";
	public static final String EXTRA_MONEY = "money";
	public static final String EXTRA_TYPE = "type";
	private LinearLayout leftLl;
	private LinearLayout rightLl;
	private Context mContext;
	/**
	 * Assigned only in replaceRight and read in onActivityResult to route WeChat results to the
	 * visible detail view.
	 */
	protected ChargeAbstractView mCurrentView;
	/**
	 * Static, so one listener serves the whole process and each call to start replaces it.
	 */
	private static QdPayCallback listener;
	/**
	 * Filled by addChargeLists before the list view is created, in the fixed order Alipay, Alipay
	 * scan, WeChat, WeChat scan.
	 */
	public ChargeListsResultEntity[] chargeLists;
	public CpPaymentEntity cppayment;
	public static final String EXTRA_PROPSID = "propsId";
	public static final String EXTRA_SERVERID = "serverId";
	public static final String EXTRA_ROLEID = "roleId";
	public static final String EXTRA_CHARGERESOURCE = "chargeSource";

	/**
	 * Stays Integer.MIN_VALUE when the activity is launched through start, because start never
	 * puts EXTRA_TYPE.
	 */
	int type = Integer.MIN_VALUE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Forces portrait only when the stored value equals this marker string; otherwise the
		// orientation is left unchanged.
		if(SpMmkvUtils.getValue(this,SpMmkvUtils.KEY_VERTICAL_ORIENTATION).equals("key_vertical_orientation")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Log.w("GuildPayActivity","GuildPayActivity setRequestedOrientation PORTRAIT");
		}
		mContext = this;
		cppayment = new CpPaymentEntity();
		Intent intent = getIntent();
		// A missing money extra becomes 0.
		int	money = intent.getIntExtra(EXTRA_MONEY, 0);
		cppayment.setMoney(money);
		cppayment.setTitleStr("充值");
		cppayment.setItem_desc(intent.getStringExtra(EXTRA_ITEM_DESC));
		cppayment.setExt(intent.getStringExtra(EXTRA_ORDER));
		cppayment.setPropsId(intent.getStringExtra(EXTRA_PROPSID));
		cppayment.setCpData(intent.getStringExtra(EXTRA_CP_DATA));
		type = intent.getIntExtra(EXTRA_TYPE, Integer.MIN_VALUE);

		// addChargeLists also calls initView, so the content view is set from here.
		addChargeLists();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * 初始化界面
	 */
	private void initView() {
		// Layout and view ids are resolved by resource name at runtime through ResUtil rather than
		// through generated R fields.
		setContentView(ResUtil.getLayoutId(mContext, "guild_pay_activity"));
		LinearLayout actionbar = (LinearLayout) findViewById(ResUtil.getId(mContext, "guild_logo_bar"));
		TextView titleTv = (TextView) findViewById(ResUtil.getId(mContext, "guild_pay_title"));
		titleTv.setText(cppayment.getTitleStr());
		ImageView backTv = (ImageView) findViewById(ResUtil.getId(mContext, "guild_pay_back"));
		leftLl = (LinearLayout) findViewById(ResUtil.getId(mContext, "left"));
		rightLl = (LinearLayout) findViewById(ResUtil.getId(mContext, "right"));

		// A LOGO value of 0 hides the whole logo bar; any other value leaves it visible.
		if (DevBase.DevEnv.LOGO == 0) {
			actionbar.setVisibility(View.GONE);
		}

		backTv.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public Dialog dialog;

	/**
	 * Cancels any waiting dialog, then shows a success dialog; the listener runs only when the
	 * user clicks it, after which the activity finishes. If building or showing the dialog throws,
	 * the exception is printed, the listener is not called and the screen stays open.
	 */
	public void callback(final PayCallbackInfo callBack) {
		DialogView.cancelDialog(dialog);
		try {
			// The field is assigned before the dialog is shown, so the click handler can cancel it
			// through successDialog.
			successDialog = new SuccessDialog(this, new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	successDialog.cancel();
					if (listener != null) {
						listener.onPayFinish(callBack);
					}
					finish();
	            }
	        });
			successDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	SuccessDialog	successDialog;

	/**
	 * 生成支付列表
	 *
	 */
	public void addChargeLists() {
		// All four entries copy the same ext, item description, props id, title and discounted
		// money and differ only in payment id and display name.
		ChargeListsResultEntity zfb = new ChargeListsResultEntity();
		zfb.setPaymentId(PaymentId.ALIPAY_ID);
		zfb.setPaymentName("支付宝");
		zfb.setExt(cppayment.getExt());
		zfb.setItem_desc(cppayment.getItem_desc());
		zfb.setMoney(cppayment.getDiscountMoney(mContext));
		zfb.setPropsId(cppayment.getPropsId());
		zfb.setTitle(cppayment.getTitleStr());

		ChargeListsResultEntity zfbscan = new ChargeListsResultEntity();
		zfbscan.setPaymentId(PaymentId.ALIPAY_SCAN_CODE);
		zfbscan.setPaymentName("支付宝扫码");
		zfbscan.setExt(cppayment.getExt());
		zfbscan.setItem_desc(cppayment.getItem_desc());
		zfbscan.setMoney(cppayment.getDiscountMoney(mContext));
		zfbscan.setPropsId(cppayment.getPropsId());
		zfbscan.setTitle(cppayment.getTitleStr());

		ChargeListsResultEntity weixin = new ChargeListsResultEntity();
		weixin.setPaymentId(PaymentId.WEIXIN_ID);
		weixin.setPaymentName("微信");
		weixin.setExt(cppayment.getExt());
		weixin.setItem_desc(cppayment.getItem_desc());
		weixin.setMoney(cppayment.getDiscountMoney(mContext));
		weixin.setPropsId(cppayment.getPropsId());
		weixin.setTitle(cppayment.getTitleStr());

		ChargeListsResultEntity weixinscan = new ChargeListsResultEntity();
		weixinscan.setPaymentId(PaymentId.WEIXIN_SCAN_CODE);
		weixinscan.setPaymentName("微信扫码");
		weixinscan.setExt(cppayment.getExt());
		weixinscan.setItem_desc(cppayment.getItem_desc());
		weixinscan.setMoney(cppayment.getDiscountMoney(mContext));
		weixinscan.setPropsId(cppayment.getPropsId());
		weixinscan.setTitle(cppayment.getTitleStr());

		// Each pass stores the first entry that is still non-null and then clears it: i=0 gets
		// Alipay, i=1 Alipay scan, i=2 WeChat, i=3 WeChat scan.
		ChargeListsResultEntity[] entitys = new ChargeListsResultEntity[4];
		for (int i = 0; i < 4; i++) {
			if (zfb != null) {
				entitys[i] = zfb;
				zfb = null;
			} else if (zfbscan != null) {
				entitys[i] = zfbscan;
				zfbscan = null;
			} else if (weixin != null) {
				entitys[i] = weixin;
				weixin = null;
			} else if (weixinscan != null) {
				entitys[i] = weixinscan;
				weixinscan = null;
			}
		}
		chargeLists = entitys;
		// initView must run before the list is added, since it sets the content view and assigns
		// leftLl.
		initView();
		// 左侧支付列表
		PayListView listDialog = new PayListView(this);
		LinearLayout.LayoutParams leftViewParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		leftLl.addView(listDialog.createView(), leftViewParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("wxpayresult","wxpayresult");
		// A result without an intent is dropped, so none of the branches below run for it.
		if (data == null) {
			return;
		}
		// Request code 10 closes the screen without calling callback or the listener.
		if (requestCode == 10) {
			finish();
		} else if (requestCode == AlipayView.REQ_ALI && resultCode == RESULT_OK) {
			// An Alipay success reads the amount as a string extra and reports it as a double with
			// status code 0.
			String money = data.getStringExtra(AlipayView.REQ_EXTRA_MONEY);
			PayCallbackInfo info = new PayCallbackInfo();
			info.statusCode = 0;
			info.money = Double.parseDouble(money);
			info.desc = getResources().getString(ResUtil.getStringId(this,"guild_pay_success_des"));
			callback(info);
		} else {
			PayDetailView detialView = null;
			try {
				// If mCurrentView is not a PayDetailView, the cast throws, the exception is
				// printed and detialView stays null.
				detialView = (PayDetailView) mCurrentView;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only a WeChat view receives the "resultCode" extra; other views get nothing.
			if (detialView != null && detialView instanceof WeixinPayView) {
				Bundle bundle = data.getExtras();
				String resultCode2 = bundle.getString("resultCode");
				((WeixinPayView) detialView).payResult(resultCode2);
			}
		}
	}

	/**
	 * Records the view first so later activity results reach it, and clears the right pane so it
	 * holds only this view.
	 */
	public void replaceRight(ChargeAbstractView cv) {
		mCurrentView = cv;
		LinearLayout.LayoutParams rightViewParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rightLl.removeAllViews();
		rightLl.addView(cv.createView(), rightViewParams);
	}

	/**
	 * Stores the listener statically, then launches with the order extras; the listener has to be
	 * set here because it cannot travel in the intent.
	 */
	public static void start(Context mContext, String propsId, int money, String item_desc, String order, String cpdata, QdPayCallback listener) {
		Intent intent = new Intent();
		GuildPayActivity.listener = listener;
		// An empty or null props id is sent as "0", and a null cpdata is sent as an empty string.
		intent.putExtra(EXTRA_PROPSID, TextUtils.isEmpty(propsId) ? "0" : propsId);
		intent.putExtra(EXTRA_MONEY, money);
		intent.putExtra(EXTRA_ITEM_DESC, item_desc);
		intent.putExtra(EXTRA_ORDER, order);
		intent.putExtra(EXTRA_CP_DATA, cpdata == null ? "" : cpdata);
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
		// start this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, GuildPayActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		// Compares against the id resolved by name, because the layout is looked up at runtime.
		if (viewId == ResUtil.getId(mContext, "guild_pay_back")) {
			onBackPressed();
		}
	}
}
