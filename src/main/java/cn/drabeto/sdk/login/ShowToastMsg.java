/*
 * Shows a toast near the top of the screen built from the fancy_toast_loginsuccess layout. The
 * message goes into its TextViewInfo view with the last eight characters coloured black. The login
 * dialog uses it to announce a successful login with the user name. Each call inflates a new
 * layout, and the context from the most recent call is stored in the field.
 */
package cn.drabeto.sdk.login;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabeto.sdk.common.utils.ResUtil;

public class ShowToastMsg {
    Context mContext;
    /**
     * Package-private, so only classes in this package create instances.
     */
    ShowToastMsg(){
        Log.e("toast","new a ShowToastMsg Class");
    }

    public void show(Context context, String msg){
        this.mContext=context;


        LayoutInflater inflater = LayoutInflater.from(mContext);

        View layout = inflater.inflate(
                ResUtil.getLayoutId(mContext,"fancy_toast_loginsuccess"), null);

        SpannableString msp = new SpannableString(msg);
        // For "Ann, 登录成功 ~ " (12 characters) the span starts at index 4 and covers " 登录成功 ~ ". A
        // message shorter than eight characters gives a negative start, which setSpan rejects with
        // an exception.
        msp.setSpan(new ForegroundColorSpan(Color.BLACK),(msg.length()-8), msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toast toastStart = new Toast(mContext);
        toastStart.setView(layout);
        TextView tv = (TextView) layout.findViewById(ResUtil.getId(mContext,"TextViewInfo"));
        // Anchored at the top, 10 pixels down.
        toastStart.setGravity(Gravity.TOP, 0, 10);
        tv.setText(msp);
        toastStart.show();
    }
}
