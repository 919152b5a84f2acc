/*
 * Payment-success dialog that back presses and outside taps cannot cancel; the caller's listener
 * handles the confirm button. Its message is the guild_pay_success string formatted with the
 * service telephone number from SdkBaseInfo.
 */
package cn.drabeto.sdk.pay.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.entity.SdkBaseInfo;
import cn.drabeto.sdk.pay.GuildPayActivity;

public class SuccessDialog extends Dialog {
	private GuildPayActivity mActivity;
	
	public SuccessDialog(GuildPayActivity activity,View.OnClickListener mOnConfirmListener) {
		super(activity);
		
		this.mActivity = activity;
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Window features have to be requested before setContentView, which the platform enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(ResUtil.getLayoutId(mActivity, "guild_pay_success_dialog"));
		setCancelable(false);
		
		TextView msg = (TextView)findViewById(ResUtil.getId(mActivity, "guild_paysuccess_des"));
		Button comfirm = (Button)findViewById(ResUtil.getId(mActivity, "guild_paysuccess_comfirm"));
		comfirm.setOnClickListener(mOnConfirmListener);

		String des = getContext().getResources().getString(ResUtil.getStringId(activity, "guild_pay_success"));
		String guildNum = SdkBaseInfo.getServTel(activity.getBaseContext());
		// A null number is replaced by an empty string, so the format placeholder never prints
		// "null".
		if(guildNum != null){
			msg.setText(String.format(des,(guildNum == null)?"":guildNum));
		}else {
			msg.setText(String.format(des, ""));
		}
	}
}
