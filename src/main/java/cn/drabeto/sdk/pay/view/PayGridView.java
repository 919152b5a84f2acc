/*
 * GridView that measures itself to the full height of all its rows instead of scrolling, so it can
 * sit inside a scrolling parent.
 */
package cn.drabeto.sdk.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PayGridView extends GridView {

    public PayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设置GridView布局参数
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
        // largest size it can carry.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
