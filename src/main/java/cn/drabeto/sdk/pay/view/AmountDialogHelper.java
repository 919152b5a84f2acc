/*
 * Shows a title-less dialog with a grid of amount strings. Tapping one records its index, closes
 * the dialog and copies the item text into a view the caller supplies. The grid's adapter reads
 * the same list the caller passed, and getPosition reports the last tapped index.
 */
package cn.drabeto.sdk.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabeto.sdk.common.utils.ResUtil;

import java.util.List;

public class AmountDialogHelper extends Dialog {
    private Context context;
    /**
     * Index of the last tapped item; stays 0 until something is tapped.
     */
    private int position ;
    public AmountDialogHelper(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * edit must be a TextView or a subclass, because the click handler casts it in order to set
     * the chosen text.
     */
    public AmountDialogHelper(Context context, final List<String> payNOList, final View edit) {
        super(context);
        this.context = context;
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResUtil.getLayoutId(context, "guild_pay_amount_dialog"));
        setCanceledOnTouchOutside(true);
        GridView moneyView = (GridView)findViewById(ResUtil.getId(context, "guild_pay_amount_select"));
        int payNum=payNOList.size();
        // At most three columns: two amounts give two columns, and five give three columns over
        // two rows.
        if(payNum<3){
            moneyView.setNumColumns(payNum);
        }else{
            moneyView.setNumColumns(3);
        }
        moneyView.setAdapter(new MoneyAdapter(payNOList));

        moneyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved for getPosition; the text written into edit comes from the adapter at this
                // same index.
                AmountDialogHelper.this.position = position;
                AmountDialogHelper.this.dismiss();
                ((TextView)(edit)).setText(parent.getAdapter().getItem(position).toString());

            }
        });
    }
    public int getPosition(){
    	return position;
    }

    class MoneyAdapter extends BaseAdapter {
        private List<String> payNOList;

        public MoneyAdapter(List<String> payNOList) {
            this.payNOList = payNOList;
        }

        @Override
        public int getCount() {
            return payNOList.size();
        }

        @Override
        public Object getItem(int position) {
            return payNOList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            convertView = (LinearLayout) convertView;
            // Reuses a recycled row when one is offered and inflates the row layout only when
            // convertView is null.
            if (convertView == null)
                convertView = (LinearLayout) LayoutInflater.from(context).inflate(
                        ResUtil.getLayoutId(context,"guild_pay_amount_adaper"), null);
            TextView moneyView = (TextView) convertView
                    .findViewById(ResUtil.getId(context,"guild_pay_amount_tv"));
            // Appending "" turns the list entry into text; a null entry shows as "null".
            moneyView.setText(payNOList.get(position) + "");
            return convertView;
        }
    }

}
