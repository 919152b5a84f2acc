/*
 * Shows a confirmation dialog for deleting a saved user name. The which argument selects both the
 * screen whose static name is shown and what confirming does. For 0 and 1, confirming calls the
 * supplied DeleteCallback; for 3 it calls RealMainCompleteView.deleteUser directly. Both buttons
 * end with cancel(), which also runs the cancel listener that sets LoginView.auto_cancel.
 */
package cn.drabeto.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.login.view.FindPassMain;
import cn.drabeto.sdk.login.view.LoginView;
import cn.drabeto.sdk.login.view.RealMainCompleteView;

public class DeleteUserDialog extends Dialog {

    private Context mcontext;
    public View mainView;
    public Button cancelBt;
    public Button confireBt;
    private TextView username;

    public DeleteUserDialog(Context context, int type){
        // Passes a null callback, so confirming has an effect only when type is 3.
        this(context, type, null);
    }

    public DeleteUserDialog(final Context context, final int which, final DeleteCallback confirm) {
        super(context, ResUtil.getStyleId(context, "guild_download_dialog"));

        mcontext = context;
        mainView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "guild_delete_sure"), null);
        mainView.setBackgroundResource(ResUtil.getDrawableId(mcontext, "guild_pay_dailog_shape"));
        setContentView(mainView);

        // Lookups must follow setContentView, since the dialog searches its content view; a which
        // other than 0, 1 or 3 leaves the layout's own text.
        username = (TextView) findViewById(ResUtil.getId(mcontext, "guild_delete_user"));
        switch (which){
            case 0://登陆
                username.setText(LoginView.staticdeleteusername);
                break;
            case 1://找回密码
                username.setText(FindPassMain.staticdeleteusername);
                break;
            case 3://主界面补全
                username.setText(RealMainCompleteView.staticdeleteusername);
                break;
            default:
                break;
        }

        cancelBt = (Button) findViewById(ResUtil.getId(mcontext, "guild_delete_cancel_btn"));
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        confireBt = (Button) findViewById(ResUtil.getId(mcontext, "guild_delete_confirm_btn"));
        confireBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (which){
                    case 0://登陆
                        if (confirm != null){
                            confirm.onDelete();
                        }
                        break;
                    case 1://找回密码
                        if (confirm != null){
                            confirm.onDelete();
                        }
                        break;
                    case 3://主界面补全
                        // The callback is not consulted here; deletion uses RealMainCompleteView's
                        // static Viewtext.
                        RealMainCompleteView.deleteUser(RealMainCompleteView.Viewtext);
                        break;
                    default:
                        break;
                }
                // cancel() rather than dismiss() makes the cancel listener run after either
                // button, just as after a back press.
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Set on every cancellation, including both button clicks above.
                LoginView.auto_cancel = true;
            }
        });
    }

    public interface DeleteCallback{
        void onDelete();
    }
}
