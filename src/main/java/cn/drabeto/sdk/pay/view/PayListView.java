/*
 * Left-hand list of payment methods: it binds the activity's charge list, highlights the chosen
 * row and swaps the activity's right-hand panel to that method's payment view. On creation it
 * restores the last method saved through PayUtil. Each tap saves the new choice, replaces the
 * panel and redraws the list. Rows shrink when they would not all fit on screen, using the screen
 * height read once in the constructor.
 */
package cn.drabeto.sdk.pay.view;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.drabeto.sdk.utils.DensityUtil;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.entity.DevBase;
import cn.drabeto.sdk.pay.ChargeAbstractView;
import cn.drabeto.sdk.pay.GuildPayActivity;
import cn.drabeto.sdk.pay.ali.AlipayView;
import cn.drabeto.sdk.pay.entity.ChargeListsResultEntity;
import cn.drabeto.sdk.pay.entity.PaymentId;
import cn.drabeto.sdk.pay.utils.PayUtil;
import cn.drabeto.sdk.pay.weixin.WeixinPayView;

public class PayListView extends ChargeAbstractView {
	private final GuildPayActivity activity;
    private ListView listView;
    /**
     * Screen height in pixels, read at construction; it is final, so later display changes do not
     * update it.
     */
    private final int screenHeigh;
    private PaymentListAdapter adapter;
    /**
     * Index of the highlighted row; -1 means none.
     */
    private int selectPosition = -1;

    public PayListView(GuildPayActivity activity) {
		this.activity = activity;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeigh = displaymetrics.heightPixels;
	}

	@Override
	public View createView() {
		View view = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "guild_pay_paylist_view"), null);
		listView = (ListView)view.findViewById(ResUtil.getId(activity, "guild_paylist"));
		
		// Binding happens here so that the adapter and click listener are ready before the last
		// choice is restored.
		activityCreated();
		
		return view;
	}

	@Override
	public void activityCreated() {
		adapter= new PaymentListAdapter(activity.chargeLists);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mOnItemClickListener);
		showLastCharge();
	}

	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ChargeListsResultEntity chargeListsResultEntity = (ChargeListsResultEntity) parent.getAdapter().getItem(position);
			setRight(chargeListsResultEntity, position);
		}
	};
	
	private void setRight(ChargeListsResultEntity chargeListsResultEntity, int selectPosition) {
		int paymentId = chargeListsResultEntity.getPaymentId();
		// Saved before the switch, so even an id with no case below becomes the remembered choice
		// and is highlighted.
		PayUtil.putLastPaymentId(activity, paymentId);
		switch (paymentId) {
			case PaymentId.WEIXIN_ID: {//微信
				WeixinPayView view = new WeixinPayView(activity, paymentId);
				activity.replaceRight(view);
				break;
			}

			// The Alipay id and both scan-code ids share AlipayView, which receives the id.
			case PaymentId.ALIPAY_ID: //阿里
			case PaymentId.WEIXIN_SCAN_CODE:
			case PaymentId.ALIPAY_SCAN_CODE:{
				AlipayView view = new AlipayView(activity,paymentId);
				activity.replaceRight(view);
				break;
			}
		}
		this.selectPosition = selectPosition;
		// Invalidating sends every visible row through getView again, which moves the highlight to
		// the new selectPosition.
		adapter.notifyDataSetInvalidated();
	}
	
	private void showLastCharge() {
		int paymentId = PayUtil.getLastPaymentID(activity);
		ChargeListsResultEntity entity = null;
		int selectPosition = -1;
		// entity is cleared on each mismatch, so after the loop it is non-null only when a row
		// matched the saved id; an empty list or no match selects nothing.
		for (int i = 0; i < adapter.getCount(); i++) {
			entity = (ChargeListsResultEntity) adapter.getItem(i);
			if (paymentId == entity.getPaymentId()) {
				selectPosition = i;
				break;
			}else{
                entity=null;
            }
		}
		if(entity!=null){
			setRight(entity,selectPosition);
		}
	}
	
	class PaymentListAdapter extends BaseAdapter {
		private final ChargeListsResultEntity[] chargeLists;
		PaymentListAdapter(ChargeListsResultEntity[] chargeLists) {
			this.chargeLists = chargeLists;
		}

		@Override
		public int getCount() {
			return chargeLists.length;
		}

		@Override
		public Object getItem(int position) {
			return chargeLists[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout = (LinearLayout)convertView;
			if (layout == null) {
				layout = (LinearLayout)LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity,"guild_pay_paylist_adaper"), null);
			}
			LinearLayout paylistLl = (LinearLayout)layout.findViewById(ResUtil.getId(activity,"guild_pay_paylist_ll"));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)paylistLl .getLayoutParams();
			int itemHeigh = params .height;

			int noShowH = 0;

			// Height reserved outside the list is 62dp when DevBase.DevEnv.LOGO is 0 and 82dp
			// otherwise.
			if (DevBase.DevEnv.LOGO == 0) {
				noShowH = DensityUtil.dip2px(activity, 62);
			} else {
				noShowH = DensityUtil.dip2px(activity, 82);
			}
			// Rows shrink only when their total height would exceed the space left. Example:
			// screen 1920px at density 3 with LOGO 0 reserves 186px, leaving 1734; six 300px rows
			// need 1800, so each becomes (1734 - 24*6) / 6 = 265px, which leaves 8dp per row.
			if ((itemHeigh * chargeLists.length) > (screenHeigh - noShowH)) {
				params .height = ((screenHeigh - noShowH) - DensityUtil.dip2px(activity, 8) * this.chargeLists.length) / this.chargeLists.length;
			}
			paylistLl.setLayoutParams(params);
			
			ImageView payLogo = (ImageView)layout.findViewById(ResUtil.getId(activity,"guild_pay_paylist_iv"));
			TextView payName = (TextView)layout.findViewById(ResUtil.getId(activity,"guild_pay_paylist_tv"));

			ChargeListsResultEntity chargeListsResultEntity = chargeLists[position];
			// The selected row gets a grey background and dark text, and every other row white
			// with lighter text; both branches set colours because rows are recycled.
			if(selectPosition == position){
                payName.setTextColor(0xFF434343);
                layout.setBackgroundColor(Color.parseColor("#E7E7E7"));
            }else {
                layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                payName.setTextColor(0xFF8B8686);
            }
			// The plain and the scan-code id of each provider share that provider's icon.
			switch (chargeListsResultEntity.getPaymentId()) {
				case PaymentId.WEIXIN_ID:
					payLogo.setBackgroundResource(ResUtil.getDrawableId(activity, "guild_weixin_icon"));
					break;
				case PaymentId.ALIPAY_ID:
					payLogo.setBackgroundResource(ResUtil.getDrawableId(activity, "guild_zhifubao"));
					break;
				case PaymentId.WEIXIN_SCAN_CODE:
					payLogo.setBackgroundResource(ResUtil.getDrawableId(activity, "guild_weixin_icon"));
					break;
				case PaymentId.ALIPAY_SCAN_CODE:
					payLogo.setBackgroundResource(ResUtil.getDrawableId(activity, "guild_zhifubao"));
					break;

			}
			payName.setText(chargeListsResultEntity.getPaymentName());
			return layout;
		}		
	}
}
