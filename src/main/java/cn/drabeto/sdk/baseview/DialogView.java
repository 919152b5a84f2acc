/*
 * Builds and shows a waiting dialog from resources looked up by name through ResUtil. It inflates
 * the layout, uses the inner layout view as the dialog content, starts the image animation,
 * applies the dialog style and returns the shown Dialog. The two showWaitingDialog variants differ
 * only in whether the user can cancel, and cancelDialog closes either one.
 */
package cn.drabeto.sdk.baseview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.drabeto.sdk.common.utils.ResUtil;

public class DialogView {
    /**
     * The user can cancel this dialog, which calls cancelListener; closing it through cancelDialog
     * dismisses it without a cancel, so the listener is not called then.
     */
    public static Dialog showWaitingDialog(Context context, DialogInterface.OnCancelListener cancelListener) {
        View dialogContent = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "guild_waiting_dialog"), null);
        LinearLayout parent = (LinearLayout) dialogContent.findViewById(ResUtil.getId(context, "guild_waiting_dialog_layout"));
        ImageView waitingImg = (ImageView) dialogContent.findViewById(ResUtil.getId(context, "guild_waiting_img"));
        Animation anim = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "guild_waiting_anim"));
        // The animation starts before show(), so the image is already moving when the dialog
        // appears.
        waitingImg.startAnimation(anim);
        Dialog dialog = new Dialog(context, ResUtil.getStyleId(context, "guild_waiting_dialog"));
        dialog.setContentView(parent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * The user cannot cancel this dialog; it stays up until the caller passes the returned Dialog
     * to cancelDialog.
     */
    public static Dialog showWaitingDialog(Context context) {
        View dialogContent = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "guild_waiting_dialog"), null);
        LinearLayout parent = (LinearLayout) dialogContent.findViewById(ResUtil.getId(context, "guild_waiting_dialog_layout"));
        ImageView waitingImg = (ImageView) dialogContent.findViewById(ResUtil.getId(context, "guild_waiting_img"));
        Animation anim = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "guild_waiting_anim"));
        waitingImg.startAnimation(anim);
        Dialog dialog = new Dialog(context, ResUtil.getStyleId(context, "guild_waiting_dialog"));
        dialog.setContentView(parent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Accepts null or a dialog that is already hidden, and does nothing in either case.
     */
    public static void cancelDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
