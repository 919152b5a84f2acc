/*
 * Builds a DragLinearImageView for an activity and reads that activity's window decor view.
 */
package cn.drabeto.sdk.floatwindow.fancy;

import android.app.Activity;

public class DragLinearViewController {
    private static void addFloatView(Activity context){
        new DragLinearImageView(context);

        context.getWindow().getDecorView();
    }
}
