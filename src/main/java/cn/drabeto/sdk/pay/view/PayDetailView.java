/*
 * Abstract base for one payment method's detail page. createView inflates the layout, finds the
 * charge entry matching paymentId in the activity's list and copies the activity's payment order.
 * It then calls init to bind and prepare the widgets, and only after that runs the subclass hook
 * activityCreated. init fills in the user name and the amount, and shows a discount row with the
 * rate and the discounted price only when MoneyDiscountHelper reports that a discount applies.
 */
package cn.drabeto.sdk.pay.view;

import android.app.Dialog;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.entity.DevBase;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.entity.SdkBaseInfo;
import cn.drabeto.sdk.pay.ChargeAbstractView;
import cn.drabeto.sdk.pay.GuildPayActivity;
import cn.drabeto.sdk.pay.entity.ChargeListsResultEntity;
import cn.drabeto.sdk.pay.entity.CpPaymentEntity;
import cn.drabeto.sdk.pay.utils.PayUtil;
import cn.drabeto.sdk.utils.MoneyDiscountHelper;
import cn.drabeto.sdk.utils.SpMmkvUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PayDetailView extends ChargeAbstractView {
	protected GuildPayActivity activity;
    protected TextView detailMoney;
    protected TextView detailCardTypeEt;
    protected TextView detailMoneyTypeEt;
    protected TextView detailHelp;
    protected LinearLayout userserviceLl;
    protected TextView userserviceTv;
    protected RelativeLayout moneyLayout;
    protected LinearLayout cardLayout;
    protected LinearLayout smsChannelLayout;
    protected LinearLayout smsPayInfoLayout;
    protected LinearLayout payConfirmLayout;
    protected LinearLayout baseInfoLayout;
    protected Button detailConfirmBt;
    protected TextView username;
    protected TextView usernameVal;
    protected CpPaymentEntity cppayment;
    protected ChargeListsResultEntity chargeIntem;
    /**
     * Id of the payment method this page serves; it selects chargeIntem from activity.chargeLists.
     */
    protected int paymentId;
    protected View view;
    protected Dialog dialog;

    public PayDetailView(GuildPayActivity activity, int paymentId) {
        this.activity = activity;
        this.paymentId = paymentId;
    }

    public View createView() {
        view = LayoutInflater.from(activity).inflate(
                ResUtil.getLayoutId(activity, "guild_pay_paydetail_view"), null);

        // Takes the first non-null entry with a matching id; if none matches, chargeIntem stays
        // null and subclasses must cope with that.
        for (ChargeListsResultEntity chargeListsResultEntity : activity.chargeLists) {
            if (chargeListsResultEntity != null && chargeListsResultEntity.getPaymentId() == paymentId) {
                chargeIntem = chargeListsResultEntity;
                break;
            }
        }

        // Set before init because init reads the amount from cppayment.
        cppayment = activity.cppayment;

        // init runs first so that every protected widget field is bound before the subclass uses
        // it in activityCreated.
        init();
        activityCreated();

        return view;
    }

    private void init() {
        baseInfoLayout = (LinearLayout) view
                .findViewById(ResUtil.getId(activity, "guild_pay_baseInfo"));
        moneyLayout = (RelativeLayout) view
                .findViewById(ResUtil.getId(activity, "guild_pay_money_layout"));
        cardLayout = (LinearLayout) view
                .findViewById(ResUtil.getId(activity, "guild_pay_card_layout"));
        smsChannelLayout = (LinearLayout) view
                .findViewById(ResUtil.getId(activity, "guild_sms_channel_layout"));
        smsPayInfoLayout = (LinearLayout) view
                .findViewById(ResUtil.getId(activity, "guild_sms_pay_info_layout"));
        payConfirmLayout = (LinearLayout) view
                .findViewById(ResUtil.getId(activity, "guild_paydetail_confirm_layout"));
        username = (TextView) view
                .findViewById(ResUtil.getId(activity, "guild_pay_usernameTex"));
        usernameVal = (TextView) view
                .findViewById(ResUtil.getId(activity, "guild_paydetail_username"));
        usernameVal.setText(GuildBaseInfo.getInstance().getUserName());
        detailMoney = (TextView) view.findViewById(ResUtil
                .getId(activity, "guild_paydetail_money"));
        detailCardTypeEt=(TextView) view.findViewById(ResUtil
                .getId(activity, "guild_paydetail_cardtype"));
        detailMoneyTypeEt=(TextView) view.findViewById(ResUtil
                .getId(activity, "guild_paydetail_cardmoney"));
        detailConfirmBt = (Button) view.findViewById(ResUtil
                .getId(activity, "guild_paydetail_confirm"));

        userserviceLl = (LinearLayout) view.findViewById(ResUtil.getId(activity, "guild_paydetail_userservice_ll"));
        userserviceTv = (TextView) view.findViewById(ResUtil.getId(activity, "guild_paydetail_userservice_tv"));
        // Underlines the user-service text by setting the flag on its paint.
        userserviceTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        detailHelp= (TextView) view.findViewById(ResUtil
                .getId(activity, "guild_paydetail_help"));

                // The SMS sections are hidden, while the amount and confirm sections are always
                // shown.
                smsChannelLayout.setVisibility(View.GONE);
                smsPayInfoLayout.setVisibility(View.GONE);

        moneyLayout.setVisibility(View.VISIBLE);
        payConfirmLayout.setVisibility(View.VISIBLE);

        //显示折扣控件
        if (MoneyDiscountHelper.needDiscount(activity)){
            // The discount row is visible only in this branch and is hidden in the else branch.
            cardLayout.setVisibility(View.VISIBLE);
            //折扣
            float realDiscount = SpMmkvUtils.getIntValue(cardLayout.getContext(),SpMmkvUtils.KEY_DISCOUNT)/10.0f;
            detailCardTypeEt.setText(MoneyDiscountHelper.roundDecimalScale(realDiscount,1)+"折");

            //实际支付money
            float money = cppayment.getMoney() / 100;
            float realMoneyCard = MoneyDiscountHelper.calculateMoneyAfterDiscount(cardLayout.getContext(),money);

            detailMoneyTypeEt.setText(realMoneyCard+"元");

        }else {
            cardLayout.setVisibility(View.GONE);
        }


        // The full, undiscounted amount is shown at two-decimal scale whatever the discount state.
        float money = cppayment.getMoney() / 100;
        detailMoney.setText(MoneyDiscountHelper.roundDecimalScale(money,2) + "元");
        String productid = SdkBaseInfo.getUserAgreementUrl(activity.getBaseContext());
        if (DevBase.DevEnv.LOGO == 0 || productid == null || productid.length() == 0) {
            userserviceLl.setVisibility(View.GONE);
        }
        userserviceLl.setVisibility(View.GONE);
    }

    /**
     * Reports a message to the user as a short toast.
     */
    protected void showfailInfo(String str) {
        PayUtil.toast(activity, str);
    }

    protected void selectAmount() {
        List<String> payNOList = new ArrayList<String>();
        if (payNOList.size() == 0) {
            showfailInfo(activity.getResources().getString(
                    ResUtil.getStringId(activity, "guild_pay_amount_not_select")));
            return;
        }
        new AmountDialogHelper(activity, payNOList,detailMoney).show();
    }
}
