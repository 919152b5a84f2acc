/*
 * A pay detail view for the mini-program option that wires the confirm button to a debounced click
 * handler. Confirming only logs, while the amount control opens amount selection.
 */
package cn.drabeto.sdk.pay.weixin;

import android.util.Log;
import android.view.View;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.pay.GuildPayActivity;
import cn.drabeto.sdk.pay.view.PayDetailView;

public class MiniProgramPayView extends PayDetailView implements View.OnClickListener {

    private GuildPayActivity payactivity;
    private long lasttime = 0;
    private static final String TAG = MiniProgramPayView.class.getSimpleName();

    public MiniProgramPayView(GuildPayActivity activity, int paymentId) {
        super(activity, paymentId);
        this.payactivity = activity;
    }

    @Override
    public void onClick(View v) {
        long nowtime = System.currentTimeMillis();
        // Ignores clicks within 1500 ms of the last accepted one. For example, after a click at
        // 1000, a click at 2000 is dropped and lasttime stays 1000.
        if (nowtime - lasttime < 1500) {
            return;
        }
        lasttime = nowtime;
        int vid = v.getId();
        if (vid == ResUtil.getId(activity, "guild_paydetail_confirm")) {
            Log.e(TAG, "click");
        } else if (vid == ResUtil.getId(activity, "guild_pay_chargemoney")) {
            selectAmount();
        }
    }

    @Override
    public void activityCreated() {
        detailConfirmBt.setOnClickListener(this);
    }

}
